package ly.appt.blazar;

import com.zaldatix.glJni.GL2JNILib;

/**
 * The native face engine and the paths of the data files it reads. The files are unpacked from
 * assets.zip into blazarPath by DataManager.initialize.
 */
public class Engine {
	private final GL2JNILib gl2jniLib = new GL2JNILib();
	private final String blazarPath;

	/**
	 * @param blazarPath the engine folder, ending with '/'
	 */
	public Engine(String blazarPath) {
		this.blazarPath = blazarPath;
	}

	public GL2JNILib getGl2jniLib() {
		return gl2jniLib;
	}

	public String getFace_meshpath() {
		return blazarPath + "face_mesh.obj";
	}

	public String getFatb_mesh_path() {
		return blazarPath + "fatb_mesh.obj";
	}

	public String getMrph_mesh_path() {
		return blazarPath + "mrph_mesh.obj";
	}

	public String getMrph_point_path() {
		return blazarPath + "mrph_point.txt";
	}

	public String getTeeth_texture_path() {
		return blazarPath + "teeth.png";
	}

	public String getTeeth2_texture_path() {
		return blazarPath + "teeth2.png";
	}

	public String getFaceModifyPath() {
		return blazarPath + "face_modify.txt";
	}
}
