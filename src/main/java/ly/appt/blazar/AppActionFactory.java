package ly.appt.blazar;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import ly.appt.R;
import ly.appt.model.Action;

/**
 * Application specific class used to create Action instances.
 * 
 * The Action implementations are listed by class name in the resource array R.array.actions.
 * 
 * @see Action
 */
public class AppActionFactory {
	/**
	 * Filled once by loadActions and then reused; a null value means the resource has not been
	 * read yet.
	 */
	private static Action[] appActions = null;
	
	private static void loadActions (Context context) {
		// Only the first call reads the resource, so later calls ignore their Context.
		if (appActions != null) {
			return;
		}

		final String[] actions = context.getResources().getStringArray(R.array.actions);
		List<Action> result = new ArrayList<Action>(10);
		
		Action nextAction;
		Class<?> actionClass;
		Constructor<?> actionConstructor;
		for (String actionClassName : actions) {
			// A name that fails to load or has no public no-argument constructor is logged and
			// skipped. The array can therefore be shorter than R.array.actions, or empty.
			try {
				actionClass = Class.forName(actionClassName);
				actionConstructor = actionClass.getConstructor();
				nextAction = (Action)actionConstructor.newInstance();
				result.add(nextAction);
			} catch (Exception exception) {
				Log.w("AppActionFactory", "Implementation for Action " + actionClassName + " not found or is not correct", exception);
			}
		}
		
		appActions = new Action[result.size()];
		result.toArray(appActions);
	}
	
	/**
	 * Returns a random action from the actions listed in the application resources.
	 * 
	 * @param context Android context used to read the application resources
	 * @return A random Action chosen in the list of available actions. Null if no Action has been configured.
	 */
	public static Action getRandomAction (Context context) {
		loadActions(context);
		
		if (appActions.length == 0) {
			return null;
		}

		// Math.random() is in [0, 1), so the index is in [0, length - 1]. For example, 0.99 * 3
		// gives 2.
		int randomIndex = (int)(Math.random() * appActions.length);
		return appActions[randomIndex];
	}
}
