/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.co.dorvalio.app.cydalin;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "jp.co.dorvalio.app.cydalin.permission.C2D_MESSAGE";


	}
}
