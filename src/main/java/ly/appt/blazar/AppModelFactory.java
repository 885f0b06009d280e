package ly.appt.blazar;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.Constructor;

import ly.appt.R;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

/**
 * Application specific class used to create Model instances.
 * 
 * The Model implementation is the class named by the resource blazar_model_implementation.
 * 
 * @see Model
 */
public class AppModelFactory {
	/**
	 * The class name is read from resources on every call. An unknown name throws
	 * ClassNotFoundException to the caller.
	 */
	private static Class<?> getModelImplementation (Context context) throws Exception {
		String modelClassName = context.getResources().getString(R.string.blazar_model_implementation);
		Class<?> modelClass = Class.forName(modelClassName);
		return modelClass;
	}
	
	/**
	 * Load a model from file system, using the specified Context.
	 */
	public static Model load (Context androidContext, String imageDirPath) throws Exception {
		Class<?> modelClass = getModelImplementation(androidContext);
		Class<?>[] parameters = {Context.class, String.class};
		// The implementation must have a public (Context, String) constructor, or getConstructor
		// throws NoSuchMethodException.
		Constructor<?> modelConstructor = modelClass.getConstructor(parameters);
		
		Object[] paramValues = {androidContext, imageDirPath};
		return (Model)modelConstructor.newInstance(paramValues);
	}
	
	/**
	 * Create a new Model using image, face vectors, an Effect descriptor and gender.
	 */
	public static Model create
		(Context androidContext, String imageDirPath, Bitmap userImage, FaceVectors faceVectors, Effect effect, boolean isMale) throws Exception {
		
		Class<?> modelClass = getModelImplementation(androidContext);
		// Boolean.TYPE matches a primitive boolean parameter; Boolean.class would not find that
		// constructor.
		Class<?>[] parameters = {Context.class, String.class, Bitmap.class, FaceVectors.class, Effect.class, Boolean.TYPE};
		Constructor<?> modelConstructor = modelClass.getConstructor(parameters);
		
		// isMale is boxed here and unboxed by newInstance. Exceptions thrown by the constructor
		// arrive wrapped in InvocationTargetException.
		Object[] paramValues = {androidContext, imageDirPath, userImage, faceVectors, effect, isMale};
		return (Model)modelConstructor.newInstance(paramValues);
	}
}
