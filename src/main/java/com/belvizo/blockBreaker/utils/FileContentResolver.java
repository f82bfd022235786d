/*
 * Parses a line-based level file from internal assets into per-layer arrays of element records.
 * The first line gives the layer count. Each layer has one skipped line, an element count, and
 * then eight lines per element: an image path, x, y and five skipped lines. Only the name and
 * position are filled in, and angle, flip and scale keep their defaults.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileContentResolver{
	/**
	 * Inner, non-static class, so an instance is made only through a FileContentResolver.
	 */
	public class MetaData{
		public String elementName=null;
		public float x=0,y=0;
		public float angle=0;
		
		public boolean flipX=false;
		public boolean flipY=false;
		
		public float scaleX=1.0f;
		public float scaleY=1.0f;
	}
	
	
	
	Pattern urlPa;
	public FileContentResolver(){
		// Captures a run of letters, digits or underscores just before ".png".
		urlPa=Pattern.compile("(([a-zA-Z]|\\d|_)+)\\.png");
	}
	
	
	public MetaData resolverEle(BufferedReader reader) throws IOException{
		
		MetaData element=new MetaData();
		// A missing line passes null into the matcher, which throws NullPointerException. A path
		// with no .png match gives a null name.
		element.elementName=getElementName(reader.readLine());
                element.x=Float.parseFloat(reader.readLine());
                element.y=Float.parseFloat(reader.readLine());

                reader.readLine();  //获取缩放，翻转等因子
				reader.readLine();
				reader.readLine();
				reader.readLine();
				reader.readLine();
		return element;
	}
	
	public MetaData[] resolverLayer(BufferedReader reader) throws IOException{
		reader.readLine();   //光标不需要
		// An unreadable count throws NumberFormatException, which is not caught below and reaches
		// the caller after the reader is closed.
		int eleNum=Integer.parseInt(reader.readLine());
		MetaData[] dataLayer=new MetaData[eleNum];
		for(int i=0;i<eleNum;i++){
			dataLayer[i]=resolverEle(reader);
		}
		
		return dataLayer;
	}
	
	public MetaData[][] resolverCube(String filePath) {
		
		BufferedReader reader=new BufferedReader(
				new  InputStreamReader(Gdx.files.internal(filePath).read()));
		try {
			int layNum=Integer.parseInt(reader.readLine());
			MetaData[][] datas=new MetaData[layNum][];
			
			for(int i=0;i<layNum;i++){
				datas[i]=resolverLayer(reader);
			}
			
			return datas;
		} catch (IOException e) {
			
			// Only IOException is turned into a null result.
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(reader);
		}
		
		return null;
	} 
	
	private String getElementName(String url){
		Matcher m=urlPa.matcher(url);
		// find takes the first match, so "images/brick_01.png" yields "brick_01".
		if(m.find()){
			return m.group(1);  // $1 》目的 group为 group(1) 最外层的括号
		}
		return null;
	}
}
