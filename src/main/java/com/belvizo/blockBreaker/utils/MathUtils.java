/*
 * Static game helpers: random numbers from one shared Random, 2D rotation about a point and a
 * side-of-line test, Bezier points with a heading angle, a no-repeat random sequence, and digit
 * and float formatting. Several methods reuse static scratch objects (tmp, tmp1, transform,
 * isLeftTmp and one DecimalFormat) instead of allocating, so their contents change on every call.
 * RandomOrder is the one stateful helper: init fills it, nextOrder drains it, and hasNext tells
 * when it is empty.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.text.DecimalFormat;
import java.util.Random;

//数学工具类
public class MathUtils {
	/**
	 * isLeft writes into tmp and tmp1, so values read from these public vectors are overwritten by
	 * the next isLeft call.
	 */
	public static Vector2 tmp = new Vector2(), tmp1 = new Vector2(), tmp2 = new Vector2();
	private static Random rand = new Random();
	private static Matrix3 transform = new Matrix3();
	private static Vector2 isLeftTmp = new Vector2();

	public static int nextInt(int num) {
		return rand.nextInt(num);
	}

	public static float nextFloat() {
		return rand.nextFloat();
	}

	public static float nextFloat(float range) {
		return nextFloat() * range;
	}

	public static double nextDouble() {
		return rand.nextDouble();
	}

	/**
	 * Argument order does not matter; the result lies in [min, max), e.g. (5, 2) gives 2 +
	 * nextFloat() * 3.
	 */
	public static float rangeRandom(float v1, float v2) {
		float maxV = Math.max(v1, v2);
		float minV = Math.min(v1, v2);
		return nextFloat() * (maxV - minV) + minV;
	}

	/**
	 * The result lies in [min, max): (3, 7) yields 3 to 6. Equal bounds pass 0 to Random.nextInt,
	 * which throws IllegalArgumentException.
	 */
	public static int rangeRandom(int count1, int count2) {
		int minV = count1 < count2 ? count1 : count2;
		return nextInt(Math.abs(count1 - count2)) + minV;
	}

	public static boolean nextBoolean(float ratio) {
		return nextFloat() < ratio;
	}

	public static boolean nextBoolean() {
		return rand.nextBoolean();
	}

	public static int nextSig() {
		return nextBoolean() ? 1 : -1;
	}

	public static <T> T randomChoose(T[] nums) {
		int randomIndex = rand.nextInt(nums.length);
		return nums[randomIndex];
	}

	/** 获得参数中的最大值 @param nums 参与比较的数，不能为空 */
	public static int Max(int... nums) {
		if (nums.length == 0)
			throw new RuntimeException("nums.length can not be 0.");
		// 假设第一个数为最大值
		int max = nums[0];
		for (int i = 1; i < nums.length; i++) {
			if (nums[i] > max) {
				max = nums[i];
			}
		}
		return max;
	}

	public static Vector2 rotate(Vector2 vector2, float degree, float centerX, float centerY) {
		// Builds translate(center) * rotate * translate(-center), so the point turns
		// counter-clockwise by degree about the center; the passed vector itself is changed and
		// returned. Example: (2, 1) turned 90 about (1, 1) becomes (1, 2).
		transform.idt();
		transform.translate(centerX, centerY);
		transform.rotate(degree);
		transform.translate(-centerX, -centerY);
		return vector2.mul(transform);
	}

	/**
	 * 判断某点的左侧还是右侧
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param position
	 *            直线端点
	 * @param direction
	 *            直线的方向
	 * @return 点在向量方向的左侧返回真，否则返回假
	 */
	public static boolean isLeft(float x, float y, Vector2 position, Vector2 direction) {
		isLeftTmp.set(x, y);
		return isLeft(isLeftTmp, position, direction);
	}

	/**
	 * 判断某点的左侧还是右侧
	 * 
	 * @param point
	 *            点
	 * @param position
	 *            直线端点
	 * @param direction
	 *            直线的方向
	 * @return 点在向量方向的左侧返回真，否则返回假
	 */
	public static boolean isLeft(Vector2 point, Vector2 position, Vector2 direction) {
		// Turning the direction 90 degrees counter-clockwise gives its left normal, and a positive
		// dot product with point - position means the left side. Direction (1, 0), position (0,
		// 0), point (0, 2): normal (0, 1), dot 2, so true; points on the line give false.
		tmp.set(direction).rotate(90);
		tmp1.set(point).sub(position);
		return tmp.x * tmp1.x + tmp.y * tmp1.y > 0;
	}

	public static char toChar(float num) {
		return toChar((int) num);
	}

	public static char toChar(int num) {
		// Keeps the last decimal digit and adds 48, the code of '0': 137 gives '7'; the float
		// overload truncates first, so 12.9 gives '2'.
		return (char) (num % 10 + 48);
	}

	public static float rangeFix(float min, float max, float value) {
		if (value < min) {
			value = min;
		}
		return value > max ? max : value;
	}

	/** 贝塞尔曲线工具类 */
	public static class Bezier {
		public static void computerBezier1(Vector3 result, Vector2 point1, Vector2 point2, float a) {
			result.x = computerBezier1(point1.x, point2.x, a) ;
			result.y = computerBezier1(point1.y,point2.y,a) ;
			float ytmp = point2.y - point1.y;
			float xtmp = point2.x - point1.x;
			// z is the segment's heading in degrees minus 90, so travel toward +y gives 0; it is
			// the same for every a.
			result.z = com.badlogic.gdx.math.MathUtils.atan2(ytmp, xtmp) * com.badlogic.gdx.math.MathUtils.radiansToDegrees - 90;
		}

		public static void computerBezier2(Vector2 result, Vector2 point1, Vector2 point2, Vector2 point3, float a) {
			result.x = computerBezier2(point1.x, point2.x, point3.x, a);
			result.y = computerBezier2(point1.y, point2.y, point3.y, a);
		}

		public static void computerBezier2(Vector3 result, Vector2 point1, Vector2 point2, Vector2 point3, float a) {
			result.x = computerBezier2(point1.x, point2.x, point3.x, a);
			result.y = computerBezier2(point1.y, point2.y, point3.y, a);

			// A quadratic Bezier's tangent points along the difference of its two linear
			// interpolations, which is this vector.
			float ytmp = computerBezier1(point2.y, point3.y, a) - computerBezier1(point1.y, point2.y, a);
			float xtmp = computerBezier1(point2.x, point3.x, a) - computerBezier1(point1.x, point2.x, a);
			result.z = com.badlogic.gdx.math.MathUtils.atan2(ytmp, xtmp) * com.badlogic.gdx.math.MathUtils.radiansToDegrees - 90;
		}
		
		
		/**
		 * 
		 * @param result 取得 贝塞尔曲线点的 信息 x y 角度z
		 * @param point1 点1
		 * @param point2 点2
		 * @param point3 点3
		 * @param point4 点4
		 * @param a 插值
		 */
		public static void computerBezier3(Vector3 result, Vector2 point1, Vector2 point2, Vector2 point3,
				Vector2 point4, float a) {
			float d = a;
			float d1 = d * d;
			float c0 = 1 - a;
			float c1 = c0 * c0;
			result.x = computerBezier3(point1.x, point2.x, point3.x, point4.x, a);
			result.y = computerBezier3(point1.y, point2.y, point3.y, point4.y, a);

			float a0 = c1;
			float a1 = c0 * d * 2;
			float a2 = d1;
			// The tangent direction is taken as (last three points) minus (first three points),
			// each weighted by the quadratic basis, so it points along the direction of travel, as
			// in computerBezier2.
			float ytmp = point2.y * a0 + point3.y * a1 + point4.y * a2 - (point1.y * a0 + point2.y * a1 + point3.y * a2);
			float xtmp = point2.x * a0 + point3.x * a1 + point4.x * a2 - (point1.x * a0 + point2.x * a1 + point3.x * a2);

			result.z = com.badlogic.gdx.math.MathUtils.atan2(ytmp, xtmp) * com.badlogic.gdx.math.MathUtils.radiansToDegrees - 90;

		}

		public static float computerBezier1(float point1, float point2, float a) {
			float a1 = 1 - a;
			float b1 = a;
			return point1 * a1 + point2 * b1;
		}

		/**
		 * Quadratic Bernstein weights; at a = 0.5 they are 0.25, 0.5, 0.25, so points 0, 10, 0
		 * give 5.
		 */
		public static float computerBezier2(float point1, float point2, float point3, float a) {
			float c = a;
			float c1 = c * c;
			float b0 = 1 - a;
			float a0 = b0 * b0;
			float b = b0 * c * 2;
			return point1 * a0 + point2 * b + point3 * c1;
		}
		/**
		 * At a = 0 only point1 has weight 1, and at a = 1 only point4 does, so the curve starts
		 * and ends on those points.
		 */
		public static float computerBezier3(float point1, float point2, float point3, float point4, float a) {
			float d = a;
			float d1 = d * d;
			float d2 = d1 * d;
			float c0 = 1 - a;
			float c1 = c0 * c0;
			float c2 = c1 * c0;
			float c = c0 * d * 3;
			float b = c0 * d1 * 3;
			return point1 * c2 + point2 * c + point3 * b + d2 * point4;
		}
	}
	/** 不重复的随机顺序生成器，依次给出 1..num 的随机排列 */
	public static class RandomOrder {		
		/**
		 * The first order.length - currentCount slots hold values not yet handed out. The
		 * constructor leaves the array zeroed, so init must run before nextOrder.
		 */
		final int num;
		final int[] order;
		int currentCount = 0;
		public RandomOrder(int num) {
			this.num = num;
			order = new int[num];
		}
		public void init(){
			for (int i = 0; i < order.length; i++) {
				order[i] = i + 1;
			}
			currentCount = 0;
		}

		public int getCurrentCount() {
			return currentCount;
		}

		public int nextOrder() {			
			int range = order.length-currentCount;
			if (range<=0) {
				throw new RuntimeException("nextOrder run out");
			}
			int choose = MathUtils.nextInt(range);			
			int result = order[choose];			
			// Swaps the pick to the end of the unused range, which then shrinks by one, so it is
			// never picked again. Example: [1,2,3], choose 1 returns 2 and leaves [1,3,2]; the
			// next draw picks from [1,3].
			order[choose] = order[range - 1];
			order[range - 1] = result;
			currentCount++;
			return result;
		}
		
		public boolean hasNext(){
			return order.length>currentCount;
		}
	}

	static DecimalFormat df = new DecimalFormat();

	public static String fToStr(float f, String style) {
		// Every call sets the pattern on the one shared DecimalFormat before formatting.
		df.applyPattern(style);
		return df.format(f);
	}

	public static String fToStr(float f) {
		return fToStr(f, "0.0");
	}
}
