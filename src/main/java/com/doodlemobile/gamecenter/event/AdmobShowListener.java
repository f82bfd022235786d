/*
 * Callback that gets a settings-view flag and returns a boolean.
 */
package com.doodlemobile.gamecenter.event;

public interface AdmobShowListener {
	abstract boolean onShowResultReturned(boolean isSettingsView);
}
