package ly.appt;

/**
 * DO NOT EDIT DIRECTLY
 */
public final class Manifest {
  public final static class permission {
    public static final String C2D_MESSAGE = "com.agt.sunface.permission.C2D_MESSAGE";
  }
}
