package ly.appt.model;

/**
 * An action listed in R.array.actions and created by AppActionFactory.
 */
public interface Action {
}
