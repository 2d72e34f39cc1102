package bitmap;

/**
 * The format of image.
 */
public enum DecodeFormat {

	@Deprecated
	ALWAYS_ARGB_8888,
	PREFER_ARGB_8888,//32位
	PREFER_RGB_565;//低16位

	/**
	 * Callers that give no format get the 16-bit PREFER_RGB_565.
	 */
	public static final DecodeFormat DEFAULT = PREFER_RGB_565;

}
