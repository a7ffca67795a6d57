package ixtetro.qiwo.com.babycare.common;

/**
 * State shared by the binding screens.
 */
public class BHALD_Common {

	/**
	 * What a finished binding does next: 0 opens Main, 1 only closes the binding screen.
	 */
	public static int startMainstate = 0;
}
