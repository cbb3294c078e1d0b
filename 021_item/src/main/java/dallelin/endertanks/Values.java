package dallelin.endertanks;

public class Values
{
	/** One colour per hex digit of a tank code, 0 to F: the sixteen dye colours in dye order. */
	public static final int[] colorValues = {
		0xFFFFFF, 0xFF681F, 0xFF00FF, 0x9AC0CD,
		0xFFFF00, 0xBFFF00, 0xFF69B4, 0x808080,
		0xD3D3D3, 0x00FFFF, 0xA020F0, 0x0000FF,
		0x8B4513, 0x00FF00, 0xFF0000, 0x000000 };
}
