/*
 * Holds fixed int values in six named arrays of 1, 13, 1, 14, 5 and 1 entries. The array
 * references are final, but Java still lets any code change their elements, so callers must treat
 * the arrays as read-only.
 */
package app.tattoo.ui;

public final class ThemeAttrIds
{
	public static final int[] shadowAttrs =
	{
		2130969338
	};
	public static final int[] colorAttrs =
	{
		2130968956,
		2130968957,
		2130968958,
		2130968959,
		2130968960,
		2130968961,
		2130968962,
		2130968963,
		2130968964,
		2130968965,
		2130968966,
		2130968967,
		2130968968
	};
	public static final int[] sizeAttrs =
	{
		2130969094
	};
	public static final int[] layoutAttrs =
	{
		2130968634,
		2130968636,
		2130968793,
		2130969333,
		2130969457,
		2130969460,
		2130969461,
		2130969484,
		2130969487,
		2130969585,
		2130969617,
		2130969724,
		2130969727,
		2130969773
	};
	public static final int[] gradientAttrs =
	{
		2130969406,
		2130969407,
		2130969408,
		2130969409,
		2130969410
	};
	public static final int[] strokeAttrs =
	{
		2130969757
	};
}
