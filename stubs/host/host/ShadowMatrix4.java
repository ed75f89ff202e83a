/*
 * Stand-in for libGDX 0.9.9's native matrix code, which has no build for this machine: a
 * Robolectric shadow that gives Matrix4's native methods pure-Java bodies. Matrices are float[16]
 * in column-major order (element at row r, column c is m[r + 4 * c]); vectors are x, y, z.
 */
package host;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Matrix4.class, isInAndroidSdk = false)
public class ShadowMatrix4 {

	/** mata = mata * matb */
	@Implementation
	public static void mul(float[] mata, float[] matb) {
		float[] result = new float[16];
		for (int c = 0; c < 4; c++)
			for (int r = 0; r < 4; r++)
				for (int k = 0; k < 4; k++)
					result[r + 4 * c] += mata[r + 4 * k] * matb[k + 4 * c];
		System.arraycopy(result, 0, mata, 0, 16);
	}

	@Implementation
	public static void mulVec(float[] mat, float[] vec) {
		apply(mat, vec, 0, 1, 1, false);
	}

	@Implementation
	public static void mulVec(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		apply(mat, vecs, offset, numVecs, stride, false);
	}

	@Implementation
	public static void prj(float[] mat, float[] vec) {
		apply(mat, vec, 0, 1, 1, true);
	}

	@Implementation
	public static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		apply(mat, vecs, offset, numVecs, stride, true);
	}

	@Implementation
	public static void rot(float[] mat, float[] vec) {
		rotate(mat, vec, 0, 1, 1);
	}

	@Implementation
	public static void rot(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		rotate(mat, vecs, offset, numVecs, stride);
	}

	/** Inverts values in place; false, and values unchanged, when the matrix is singular. */
	@Implementation
	public static boolean inv(float[] values) {
		double[][] a = augmented(values);
		if (gaussJordan(a) == 0)
			return false;
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				values[r + 4 * c] = (float) a[r][4 + c];
		return true;
	}

	@Implementation
	public static float det(float[] values) {
		return (float) gaussJordan(augmented(values));
	}

	/** The matrix's rows, each followed by the identity's. */
	private static double[][] augmented(float[] values) {
		double[][] a = new double[4][8];
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++)
				a[r][c] = values[r + 4 * c];
			a[r][4 + r] = 1;
		}
		return a;
	}

	/**
	 * Reduces the left half of a to the identity with partial pivoting, which turns the right half
	 * into the inverse; returns the determinant, 0 when the matrix is singular.
	 */
	private static double gaussJordan(double[][] a) {
		double det = 1;
		for (int col = 0; col < 4; col++) {
			int pivot = col;
			for (int r = col + 1; r < 4; r++)
				if (Math.abs(a[r][col]) > Math.abs(a[pivot][col]))
					pivot = r;
			if (a[pivot][col] == 0)
				return 0;
			if (pivot != col) {
				double[] swap = a[col];
				a[col] = a[pivot];
				a[pivot] = swap;
				det = -det;
			}
			double p = a[col][col];
			det *= p;
			for (int c = 0; c < 8; c++)
				a[col][c] /= p;
			for (int r = 0; r < 4; r++) {
				double factor = a[r][col];
				if (r != col)
					for (int c = 0; c < 8; c++)
						a[r][c] -= factor * a[col][c];
			}
		}
		return det;
	}

	private static void apply(float[] m, float[] vecs, int offset, int numVecs, int stride, boolean project) {
		for (int i = 0; i < numVecs; i++) {
			int at = offset + i * stride;
			float x = vecs[at], y = vecs[at + 1], z = vecs[at + 2];
			float w = project ? m[3] * x + m[7] * y + m[11] * z + m[15] : 1;
			vecs[at] = (m[0] * x + m[4] * y + m[8] * z + m[12]) / w;
			vecs[at + 1] = (m[1] * x + m[5] * y + m[9] * z + m[13]) / w;
			vecs[at + 2] = (m[2] * x + m[6] * y + m[10] * z + m[14]) / w;
		}
	}

	private static void rotate(float[] m, float[] vecs, int offset, int numVecs, int stride) {
		for (int i = 0; i < numVecs; i++) {
			int at = offset + i * stride;
			float x = vecs[at], y = vecs[at + 1], z = vecs[at + 2];
			vecs[at] = m[0] * x + m[4] * y + m[8] * z;
			vecs[at + 1] = m[1] * x + m[5] * y + m[9] * z;
			vecs[at + 2] = m[2] * x + m[6] * y + m[10] * z;
		}
	}
}
