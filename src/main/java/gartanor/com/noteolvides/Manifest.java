/*
 * Holds the C2D_MESSAGE permission name as one string constant.
 */
package gartanor.com.noteolvides;

public final class Manifest {
  public static final class permission {
    public final static String C2D_MESSAGE="com.gartanor.noteolvides.permission.C2D_MESSAGE";
  }
}
