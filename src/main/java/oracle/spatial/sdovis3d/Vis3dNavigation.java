/*
 * Camera navigation for a Java 3D viewer, converting positions between SDO coordinates, a Java 3D
 * local frame and a Java 3D global frame, and driving zoom, pan and tilt as timed camera
 * animations. Subclasses supply the SDO-to-local transforms and the pan and tilt geometry, and
 * this class derives the global frame by dividing local coordinates by getFactor(). Navigation
 * methods read the current eye, center and up from the shared WrapVis3D.WRAPPER canvas, convert
 * eye and center into relative center and up vectors, and pass them to the wrapper's animation
 * object. interpolateSingleSdoLocation rebuilds a camera from such vectors and applies it through
 * lookAt, and the nested orbit behavior records the mouse position and turns left and right clicks
 * into zooms and tags.
 */
package oracle.spatial.sdovis3d;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import oracle.spatial.sdovis3d.db.DbTheme;
import oracle.spatial.sdovis3d.db.DbViewpoint;

public abstract class Vis3dNavigation {

    /**
     * Adds no behavior to Vector3d; the type only marks a value as a direction in the Java 3D
     * local frame, so overloads and signatures keep the frames apart.
     */
    public static class Vector3dJ3dLocal extends Vector3d {
        public Vector3dJ3dLocal(double x, double y, double z) {
            super(x, y, z);
        }

        public Vector3dJ3dLocal() {
        }

        public Vector3dJ3dLocal(Tuple3d tuple3d) {
            super(tuple3d);
        }
    }

    /**
     * Marks a direction expressed in SDO coordinates; behaves exactly like Vector3d.
     */
    public static class Vector3dSdo extends Vector3d {
        public Vector3dSdo(double x, double y, double z) {
            super(x, y, z);
        }

        public Vector3dSdo(Tuple3d tuple3d) {
            super(tuple3d);
        }

        public Vector3dSdo() {
        }

        public Vector3dSdo(double[] point) {
            super(point);
        }
    }

    /**
     * Marks a direction in the Java 3D global frame, where coordinates are local coordinates
     * divided by getFactor().
     */
    public static class Vector3dJ3dGlobal extends Vector3d {

        public Vector3dJ3dGlobal(double x, double y, double z) {
            super(x, y, z);
        }

        public Vector3dJ3dGlobal() {
        }
    }

    /**
     * Marks a point in the Java 3D local frame; behaves exactly like Point3d.
     */
    public static class Point3dJ3dLocal extends Point3d {
        public Point3dJ3dLocal() {
        }

        public Point3dJ3dLocal(double x, double y, double z) {
            super(x, y, z);
        }

        public Point3dJ3dLocal(Tuple3d t1) {
            super(t1);
        }
    }

    /**
     * Marks a point in the Java 3D global frame, the frame the camera and lookAt work in.
     */
    public static class Point3dJ3dGlobal extends Point3d {
        public Point3dJ3dGlobal() {
        }

        public Point3dJ3dGlobal(double x, double y, double z) {
            super(x, y, z);
        }

        public Point3dJ3dGlobal(Tuple3d t1) {
            super(t1);
        }
    }

    /**
     * Marks a point in SDO coordinates, the frame the viewpoint state on the canvas is kept in.
     */
    public static class Point3dSdo extends Point3d {
        public Point3dSdo() {
        }

        public Point3dSdo(double[] p1) {
            super(p1);
        }

        public Point3dSdo(Tuple3d t1) {
            super(t1);
        }

        public Point3dSdo(double x, double y, double z) {
            super(x, y, z);
        }

    }

    /**
     * Transforms in place the three doubles at point[offset] to point[offset+2] from SDO into the
     * Java 3D local frame; every SDO-to-global conversion in this class goes through it.
     */
    public abstract void tfmSdoToJ3dLocalCS(double[] point, int offset);

    /**
     * Inverse of tfmSdoToJ3dLocalCS, again in place on the three values starting at offset.
     */
    public abstract void tfmJ3dLocalCSToSdo(double[] point, int offset);

    public abstract Point3dSdo tfmMouseLocationToSdoAssumingHeight0(Point3dJ3dLocal mouseJ3dLocationA,
                                                                    Point3dJ3dLocal mouseJ3dLocationB);

    /**
     * Converts to the global frame, then uses the canvas's current virtual-world-to-image-plate
     * transform and pixel mapping, so the result depends on the camera at the moment of the call.
     * The int casts truncate toward zero, so a pixel position of 10.9 becomes 10.
     */
    public Point tfmSdoToJ2dPixelCS(Point3dSdo xyz) {
        Point3dJ3dGlobal xyzEarthSurfaceAt0J3dLocal = tfmSdoToJ3dGlobalCS(xyz);
        Transform3D vworldToJ2dFullPixel = new Transform3D();

        WrapVis3D.WRAPPER.m_canvas3d.getVworldToImagePlate(vworldToJ2dFullPixel);

        vworldToJ2dFullPixel.transform(xyzEarthSurfaceAt0J3dLocal);
        Point2d pixelPosition = new Point2d();
        WrapVis3D.WRAPPER.m_canvas3d.getPixelLocationFromImagePlate(xyzEarthSurfaceAt0J3dLocal,
                                                                   pixelPosition // J2dFullPixel
        );
        return new Point((int) pixelPosition.x, (int) pixelPosition.y);
    }

    /**
     * Convenience form that allocates the result point.
     */
    public final Point3dJ3dGlobal tfmSdoToJ3dGlobalCS(Point3dSdo pos) {

        Point3dJ3dGlobal posJ3d = new Point3dJ3dGlobal();

        tfmSdoToJ3dGlobalCS(pos, posJ3d);

        return posJ3d;

    }

    /**
     * Eye and center are points and convert directly, but up is a direction, so it is converted by
     * transforming the point pos + up and subtracting the converted eye. For pos (10, 20, 0) and
     * up (0, 1, 0) the point (10, 21, 0) is converted; the resulting up is not normalized and its
     * length depends on the transform.
     */
    public final void tfmSdoToJ3dGlobalCS(Point3dSdo pos, Point3dSdo center, Vector3dSdo up, Point3dJ3dGlobal posJ3d,
                                          Point3dJ3dGlobal centerJ3d, Vector3dJ3dGlobal upJ3d) {

        tfmSdoToJ3dGlobalCS(pos, posJ3d);

        // Note: center and up are locations in SDO CRS that represent two
        // viewpoint properties, that in Java3D are represented as "look at"
        // vector and "up" vector. So, conversion is not so direct.

        tfmSdoToJ3dGlobalCS(center, centerJ3d);

        Point3dSdo topSdo = new Point3dSdo();
        Point3dJ3dGlobal topJ3d = new Point3dJ3dGlobal();

        topSdo.add(pos, up);

        tfmSdoToJ3dGlobalCS(topSdo, topJ3d);

        upJ3d.sub(topJ3d, posJ3d);
    }

    /**
     * Copies the point into an array because the core transforms work in place on arrays.
     */
    public final void tfmSdoToJ3dGlobalCS(Point3dSdo pos, Point3dJ3dGlobal posJ3d) {

        double point[] = new double[3];

        pos.get(point);

        tfmSdoToJ3dGlobalCS(point, 0);

        posJ3d.set(point);
    }

    /**
     * Local conversion comes first, then division by the factor; for example local (25000, -5000,
     * 100) becomes global (2.5, -0.5, 0.01). The array needs at least offset + 3 elements.
     */
    public final void tfmSdoToJ3dGlobalCS(double[] point, int offset) {

        tfmSdoToJ3dLocalCS(point, offset);

        point[offset + 0] /= getFactor();
        point[offset + 1] /= getFactor();
        point[offset + 2] /= getFactor();
    }

    public final Point3dSdo tfmJ3dGlobalCSToSdo(Point3dJ3dGlobal posJ3d) {
        Point3dSdo pos = new Point3dSdo();

        tfmJ3dGlobalCSToSdo(posJ3d, pos);

        return pos;
    }

    public final void tfmJ3dGlobalCSToSdo(Point3dJ3dGlobal posJ3d, Point3dSdo pos) {

        double point[] = new double[3];

        posJ3d.get(point);

        tfmJ3dGlobalCSToSdo(point, 0);

        pos.set(point);
    }

    /**
     * Reverses tfmSdoToJ3dGlobalCS in the opposite order: scale up to local first, then convert
     * local to SDO.
     */
    public final void tfmJ3dGlobalCSToSdo(double[] point, int offset) {

        point[offset + 0] *= getFactor();
        point[offset + 1] *= getFactor();
        point[offset + 2] *= getFactor();

        tfmJ3dLocalCSToSdo(point, offset);
    }

    /**
     * Global coordinates are local coordinates divided by this value, and local ones are global
     * ones multiplied by it.
     */
    public static double getFactor() {

        // -----------------------------------------------------------------
        // - Scale factor between the J3D local and global coordinate systems.
        // -----------------------------------------------------------------
        return 10000.0;
    }

    /**
     * Passes the viewpoint's eye, center and up fields straight to the three-argument lookAt,
     * changing the camera at once without animation.
     */
    public void lookAt(DbViewpoint camera) {
        lookAt(camera.m_eye, camera.m_center, camera.m_up);
    }

    // ----------------------------------------------------------------------
    // Constants for manipulating viewpoint.
    // ----------------------------------------------------------------------
    protected final static Point3dJ3dGlobal ORIGIN = new Point3dJ3dGlobal(
            0.0, 0.0, 0.0);

    /**
     * Zooming in multiplies eye and center elevation by this value and zooming out divides by it,
     * so z = 1000 becomes 500 or 2000.
     */
    protected final static double ZOOM_FACTOR = 0.5;

    /**
     * A null mouse location keeps the current x, y and up vector.
     */
    public void decreaseElevation() {
        decreaseElevation(null);
    }

    // ----------------------------------------------------------------------
    // Zooms in by scaling the elevation of eye and center with ZOOM_FACTOR.
    // Without a mouse location the current view direction is kept;
    // otherwise the view moves on top of the given mouse location.
    // ----------------------------------------------------------------------
    public void decreaseElevation(Point3dSdo mouse) {
        // These are the canvas's own objects, not copies; they are passed on as the animation's
        // start state.
        Point3dSdo sdoEye = WrapVis3D.WRAPPER.m_canvas3d.m_eyeSdoLocation;
        Point3dSdo sdoCenter = WrapVis3D.WRAPPER.m_canvas3d.m_centerSdoLocation;
        Vector3dSdo sdoUp = WrapVis3D.WRAPPER.m_canvas3d.m_upSdoVector;

        Point3dSdo sdoTargetEye;
        Point3dSdo sdoTargetCenter;
        Vector3dSdo sdoTargetUp;

        if (mouse == null) {
            // ----------------------------
            // - Use center of screen
            // ----------------------------
            sdoTargetEye = new Point3dSdo(sdoEye.x, sdoEye.y, sdoEye.z
                    * ZOOM_FACTOR);
            sdoTargetCenter = new Point3dSdo(sdoCenter.x, sdoCenter.y,
                    sdoCenter.z * ZOOM_FACTOR);
            sdoTargetUp = new Vector3dSdo(sdoUp);
        } else {
            // -----------------------------
            // - Use given mouse location
            // -----------------------------
            sdoTargetEye = new Point3dSdo(mouse.x, mouse.y, sdoEye.z
                    * ZOOM_FACTOR);
            sdoTargetCenter = new Point3dSdo(mouse.x, mouse.y, sdoCenter.z
                    * ZOOM_FACTOR);
            // When moving over the mouse location, the up vector is reset to SDO +y and the
            // previous up is ignored.
            sdoTargetUp = new Vector3dSdo(0.0, 1.0, 0.0);
        }

        // Every navigation step here animates over 1000 ms with accelerateFocussingOnTarget off.
        interpolateSdoAnimation(sdoEye, sdoCenter, sdoUp, sdoTargetEye,
                sdoTargetCenter, sdoTargetUp, 1000, false);

    }

    /**
     * Dividing by ZOOM_FACTOR 0.5 doubles the elevation of eye and center while x and y stay
     * fixed.
     */
    public void increaseElevation() {
        Point3dSdo sdoEye = WrapVis3D.WRAPPER.m_canvas3d.m_eyeSdoLocation;
        Point3dSdo sdoCenter = WrapVis3D.WRAPPER.m_canvas3d.m_centerSdoLocation;
        Point3dSdo sdoTargetEye = new Point3dSdo(sdoEye.x, sdoEye.y, sdoEye.z
                / ZOOM_FACTOR);
        Point3dSdo sdoTargetCenter = new Point3dSdo(sdoCenter.x, sdoCenter.y,
                sdoCenter.z / ZOOM_FACTOR);
        Vector3dSdo sdoUp = WrapVis3D.WRAPPER.m_canvas3d.m_upSdoVector;
        Vector3dSdo sdoTargetUp = new Vector3dSdo(sdoUp);

        interpolateSdoAnimation(sdoEye, sdoCenter, sdoUp, sdoTargetEye,
                sdoTargetCenter, sdoTargetUp, 1000, false);
    }

    // ------------------------------------------------------------------
    // - Pans the focus of the camera toward angle "azimuth".
    // ------------------------------------------------------------------
    public void pan(double azimuth) {
        // TODO: pan toward angle "azimuth".
        System.out.println("Panning toward azimuth " + azimuth
                + " not yet implemented for this CRS kind.");
    }

    // ------------------------------------------------------------------
    // - Pans the focus of the camera in the NS direction, one step.
    // - Returns the new eye location.
    // ------------------------------------------------------------------
    public abstract Point3dSdo panNS(Point3dSdo sdoEye, boolean northDirection);

    /**
     * The point returned by the abstract panNS is used as the target eye. The target center has
     * the same x and y at half its elevation (z 8000 gives center z 4000), and up is reset to SDO
     * +y.
     */
    public void panNS(boolean northDirection) {
        Point3dSdo sdoEye = WrapVis3D.WRAPPER.m_canvas3d.m_eyeSdoLocation;
        Point3dSdo sdoCenter = WrapVis3D.WRAPPER.m_canvas3d.m_centerSdoLocation;
        Vector3dSdo sdoUp = WrapVis3D.WRAPPER.m_canvas3d.m_upSdoVector;

        Point3dSdo sdoTargetCenter = panNS(sdoEye, northDirection);

        interpolateSdoAnimation(sdoEye, sdoCenter, sdoUp, sdoTargetCenter,
                new Point3dSdo(sdoTargetCenter.x, sdoTargetCenter.y,
                        sdoTargetCenter.z / 2.0), new Vector3dSdo(0, 1, 0),
                1000, false);
    }

    // ------------------------------------------------------------------
    // - Pans the focus of the camera in the EW direction, one step.
    // - Returns the new eye location.
    // ------------------------------------------------------------------
    public abstract Point3dSdo panEW(Point3dSdo sdoEye, boolean eastDirection);

    /**
     * Same scheme as panNS(boolean): the abstract panEW result is the target eye, the center sits
     * below it at half elevation, and up is reset to SDO +y.
     */
    public void panEW(boolean eastDirection) {
        Point3dSdo sdoEye = WrapVis3D.WRAPPER.m_canvas3d.m_eyeSdoLocation;
        Point3dSdo sdoCenter = WrapVis3D.WRAPPER.m_canvas3d.m_centerSdoLocation;
        Vector3dSdo sdoUp = WrapVis3D.WRAPPER.m_canvas3d.m_upSdoVector;

        Point3dSdo sdoTargetCenter = panEW(sdoEye, eastDirection);

        interpolateSdoAnimation(sdoEye, sdoCenter, sdoUp, sdoTargetCenter,
                new Point3dSdo(sdoTargetCenter.x, sdoTargetCenter.y,
                        sdoTargetCenter.z / 2.0), new Vector3dSdo(0, 1, 0),
                1000, false);
    }

    // ------------------------------------------------------------------
    // - Calculates new center point so that we "tilt" the camera in
    // - up/down direction and left/right direction.
    // ------------------------------------------------------------------
    public abstract Point3dSdo tiltCenter(Point3dSdo sdoEye,
                                          Point3dSdo sdoCenter, double vTiltAngle, double hTiltAngle);

    /**
     * The target eye is a copy of the current eye, so only the center moves, to the point
     * tiltCenter computes. This overload sets both up vectors to SDO +y.
     */
    public void tilt(double vTiltAngle, double hTiltAngle) {
        Point3dSdo sdoEye = WrapVis3D.WRAPPER.m_canvas3d.m_eyeSdoLocation;
        Point3dSdo sdoCenter = WrapVis3D.WRAPPER.m_canvas3d.m_centerSdoLocation;

        interpolateSdoAnimation(sdoEye, sdoCenter, new Point3dSdo(sdoEye),
                tiltCenter(sdoEye, sdoCenter, vTiltAngle, hTiltAngle), 1000,
                false);

    }

    // ---------------------------------------------------------
    // - Tilt by 22.5 degrees (PI/8).
    // ---------------------------------------------------------
    public void tiltForward() {
        tilt(Math.PI / 8, 0);
    }

    /**
     * Negative vertical angle, the reverse of tiltForward.
     */
    public void tiltBackward() {
        tilt(-Math.PI / 8, 0);
    }

    /**
     * Tilts horizontally by PI/8 with no vertical change; tiltRight uses the negative angle.
     */
    public void tiltLeft() {
        tilt(0, Math.PI / 8);
    }

    public void tiltRight() {
        tilt(0, -Math.PI / 8);
    }

    /**
     * Uses SDO +y as both the start and the target up vector.
     */
    public void interpolateSdoAnimation(Point3dSdo sdoEye, Point3dSdo sdoCenter,
                                        Point3dSdo sdoTargetEye, Point3dSdo sdoTargetCenter,
                                        long durationMillis, boolean accelerateFocussingOnTarget) {

        interpolateSdoAnimation(sdoEye, sdoCenter, new Vector3dSdo(0.0, 1.0, 0.0),
                sdoTargetEye, sdoTargetCenter, new Vector3dSdo(0.0, 1.0, 0.0),
                durationMillis, accelerateFocussingOnTarget);
    }

    /**
     * Plain linear interpolation, result = start + factor * (end - start), so factor 0 gives start
     * and 1 gives end. The method is public and not final, so a subclass can replace it.
     */
    public void interpolateSingleSdoPointConsideringPoles(Point3dSdo sdoStart, Point3dSdo sdoEnd,
                                                          double factor, Point3dSdo result) {

        result.interpolate(sdoStart, sdoEnd, factor);
    }

    /**
     * Does nothing in this class; interpolateSdoAnimation calls it on both eyes before deriving
     * vectors, so an overriding method can adjust them in place.
     */
    public void fixCoordinatesBeyondPoles(Point3dSdo sdoEye) {
        // Only relevant if dealing with lat, long and vectors near poles
        // so that interpolation or other computations can avoid shown
        // extreme values.
    }

    /**
     * Works in the global frame and turns the result back into SDO offsets from the eye, so each
     * vector spans one global unit (getFactor() local units) along the view or up direction.
     * Results go into the caller's sdoUpVector and sdoCenterVector, in that parameter order.
     */
    private void determineUpAndCenterVectors(Point3dSdo sdoEye, Point3dSdo sdoCenter, Vector3dSdo sdoUp,
                                             Vector3dSdo sdoUpVector, Vector3dSdo sdoCenterVector) {
        Point3dJ3dGlobal J3dEye = new Point3dJ3dGlobal();
        Point3dJ3dGlobal J3dCenter = new Point3dJ3dGlobal();
        Vector3dJ3dGlobal J3dUp = new Vector3dJ3dGlobal();

        tfmSdoToJ3dGlobalCS(sdoEye, sdoCenter, sdoUp, J3dEye, J3dCenter, J3dUp);

        Point3dSdo sdoNextCenterPoint = new Point3dSdo();

        // ---------------------------------------------------------
        // - Determine what needs to be added to eye to obtain a "lookAt".
        // - The next center is one unit away from the eye along the
        // - normalized direction vector.
        // ---------------------------------------------------------
        Vector3dJ3dGlobal J3dDirection = new Vector3dJ3dGlobal();
        // If eye and center coincide, this vector is zero and normalize yields NaN components.
        J3dDirection.sub(J3dCenter, J3dEye);
        J3dDirection.normalize();

        Point3dJ3dGlobal J3dNextCenter = new Point3dJ3dGlobal();

        J3dNextCenter.add(J3dEye, J3dDirection);

        tfmJ3dGlobalCSToSdo(J3dNextCenter, sdoNextCenterPoint);

        // The SDO center vector is the SDO image of that unit step minus the SDO eye; because the
        // transform need not be linear, its length in SDO units can vary with position.
        sdoCenterVector.sub(sdoNextCenterPoint, sdoEye);

        // ---------------------------------------------------------
        // - Determine what needs to be added to eye to obtain a point along
        // - the vector up.
        // ---------------------------------------------------------
        Point3dJ3dGlobal J3dNextUpPoint = new Point3dJ3dGlobal();
        Point3dSdo sdoNextUpPoint = new Point3dSdo();
        // Normalizing here makes the up step one global unit long, whatever length the converted
        // up had.
        J3dUp.normalize();

        J3dNextUpPoint.add(J3dEye, J3dUp);

        tfmJ3dGlobalCSToSdo(J3dNextUpPoint, sdoNextUpPoint);

        sdoUpVector.sub(sdoNextUpPoint, sdoEye);
    }

    /**
     * Converts the target to the global frame, stores the target eye and center on the canvas in
     * both global and local form, lets the pole hook adjust both eyes, derives relative center and
     * up vectors for start and target, and hands them on. The stored targets come from the target
     * eye before fixCoordinatesBeyondPoles runs.
     */
    public void interpolateSdoAnimation(Point3dSdo sdoEye, Point3dSdo sdoCenter, Vector3dSdo sdoUp,
                                        Point3dSdo sdoTargetEye, Point3dSdo sdoTargetCenter, Vector3dSdo sdoTargetUp,
                                        long durationMillis, boolean accelerateFocussingOnTarget) {

        Point3dJ3dGlobal J3dTargetEye = new Point3dJ3dGlobal();
        Point3dJ3dGlobal J3dTargetCenter = new Point3dJ3dGlobal();
        Vector3dJ3dGlobal J3dUp = new Vector3dJ3dGlobal();

        tfmSdoToJ3dGlobalCS(sdoTargetEye, sdoTargetCenter, sdoTargetUp,
                J3dTargetEye, J3dTargetCenter, J3dUp);

        // -------------------------------------------------
        // Save target location for later use.
        // -------------------------------------------------
        WrapVis3D.WRAPPER.m_canvas3d.m_targetEyeJ3dLocationGlobal.set(J3dTargetEye);

        WrapVis3D.WRAPPER.m_canvas3d.m_targetCenterJ3dLocationGlobal.set(J3dTargetCenter);

        // Local targets are rebuilt as global targets times the factor rather than by a second
        // conversion from SDO.
        WrapVis3D.WRAPPER.m_canvas3d.m_targetEyeJ3dLocationLocal.scale(Vis3dNavigation.getFactor(),
                J3dTargetEye);

        WrapVis3D.WRAPPER.m_canvas3d.m_targetCenterJ3dLocationLocal.scale(Vis3dNavigation.getFactor(),
                J3dTargetCenter);

        // -------------------------------------------
        // - Fix focus points beyond the poles
        // -------------------------------------------

        fixCoordinatesBeyondPoles(sdoEye);
        fixCoordinatesBeyondPoles(sdoTargetEye);

        // --------------------------------------------
        // - Determine center and up vectors of current and target eye.
        // --------------------------------------------
        Vector3dSdo sdoCenterVt = new Vector3dSdo();
        Vector3dSdo sdoUpVt = new Vector3dSdo();

        Vector3dSdo sdoCenterVectorTarget = new Vector3dSdo();
        Vector3dSdo sdoUpVtTarget = new Vector3dSdo();

        determineUpAndCenterVectors(sdoEye, sdoCenter, sdoUp, sdoUpVt, sdoCenterVt);

        determineUpAndCenterVectors(sdoTargetEye, sdoTargetCenter, sdoTargetUp,
                sdoUpVtTarget, sdoCenterVectorTarget);

        // Overload resolution picks the private version here because the center arguments are
        // Vector3dSdo, not Point3dSdo.
        interpolateSdoAnimation(sdoEye, sdoCenterVt, sdoUpVt, sdoTargetEye,
                sdoCenterVectorTarget, sdoUpVtTarget, durationMillis, accelerateFocussingOnTarget);
    }

    /**
     * Hands the eye positions and relative vectors to the wrapper's animation object.
     */
    private void interpolateSdoAnimation(Point3dSdo sdoEye, Vector3dSdo sdoCenterVt, Vector3dSdo sdoUpVt,
                                         Point3dSdo sdoTargetEye, Vector3dSdo sdoCenterVectorTarget, Vector3dSdo sdoUpVtTarget,
                                         long durationMillis, boolean accelerateFocussingOnTarget) {

        WrapVis3D.WRAPPER.m_animation.interpolateSdoAnimation(sdoEye, sdoCenterVt, sdoUpVt,
                sdoTargetEye, sdoCenterVectorTarget, sdoUpVtTarget,
                durationMillis, accelerateFocussingOnTarget);
    }

    /**
     * Builds one camera state between A and B: the eye and up vector use factor, while the center
     * vector uses its own lookAtFactor. For factor 0.5, eyes (0, 0, 1000) and (0, 0, 500) give eye
     * z 750, and the center is that eye plus the interpolated center vector.
     */
    public void interpolateSingleSdoLocation(Point3dSdo sdoEyeA, Vector3dSdo sdoCenterVectorA,
                                             Vector3dSdo sdoUpVtA, Point3dSdo sdoEyeB, Vector3dSdo sdoCenterVectorB,
                                             Vector3dSdo sdoUpVtB, double factor, double lookAtFactor) {
        Point3dSdo sdoEye = new Point3dSdo();
        Point3dSdo sdoCenter = new Point3dSdo();
        Point3dJ3dGlobal J3dEye = new Point3dJ3dGlobal();
        Point3dJ3dGlobal J3dCenter = new Point3dJ3dGlobal();
        Vector3dJ3dGlobal J3dUp = new Vector3dJ3dGlobal();
        Vector3dSdo sdoUp = new Vector3dSdo();

        Vector3dSdo sdoCenterVector = new Vector3dSdo();

        // ------------------------------------------------------------------
        // - Interpolate the eye being careful about special values, such
        // - as using a different algorithm when near north and south poles.
        // ------------------------------------------------------------------
        interpolateSingleSdoPointConsideringPoles(sdoEyeA, sdoEyeB, factor, sdoEye);

        sdoCenterVector.interpolate(sdoCenterVectorA, sdoCenterVectorB,
                lookAtFactor);

        // Adding the interpolated vector to the new eye turns the relative view direction back
        // into an absolute center point.
        sdoCenter.add(sdoEye, sdoCenterVector);

        sdoUp.interpolate(sdoUpVtA, sdoUpVtB, factor);

        tfmSdoToJ3dGlobalCS(sdoEye, sdoCenter, sdoUp, J3dEye, J3dCenter, J3dUp);

        // Direct change of camera.
        lookAt(J3dEye, J3dCenter, J3dUp);

    }

    /**
     * Moves the camera in noItems steps on the calling thread, sleeping durationMillis / (noItems
     * - 1) between steps and not before the first. With noItems 4 and 900 ms it sleeps 300 ms
     * three times at fractions 0.25, 0.5, 0.75 and 1.0, so the start point itself is never shown.
     * noItems 1 does one step with no sleep, and 0 does nothing.
     */
    public void interpolateJ3DAnimationGlobal(Point3dJ3dGlobal J3dEye, Point3dJ3dGlobal J3dCenter,
                                              Point3dJ3dGlobal J3dTargetEye, Point3dJ3dGlobal J3dTargetCenter,
                                              int noItems,
                                              long durationMillis) {
        for (int i = 0; i < noItems; i++) {
            try {

                if (i > 0) {
                    // Integer division, so leftover milliseconds are dropped; an interrupted sleep
                    // surfaces as a RuntimeException.
                    Thread.sleep(durationMillis / (noItems - 1));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            Point3dJ3dGlobal eyeJ3d = new Point3dJ3dGlobal(0.0, 0.0, 0.0);
            Point3dJ3dGlobal centerJ3d = new Point3dJ3dGlobal(0.0, 0.0, 0.0);

            eyeJ3d.interpolate(J3dEye, J3dTargetEye, (i + 1.0) / noItems);

            centerJ3d.interpolate(J3dCenter, J3dTargetCenter, (i + 1.0)
                    / noItems);

            // Every step uses global +z as up, unlike the SDO +y used elsewhere.
            lookAt(eyeJ3d, centerJ3d, new Vector3dJ3dGlobal(0.0, 0.0, 1.0));
        }

    }

    /**
     * Changes the camera by setting the view platform transform so that it
     * looks from the eye toward the center with the given up vector.
     */
    public void lookAt(Point3dJ3dGlobal eyeJ3d, Point3dJ3dGlobal centerJ3d,
                       Vector3dJ3dGlobal upJ3d) {

        // The transform group of the universe's viewing platform positions the camera.
        TransformGroup platformTransformGroup = WrapVis3D.WRAPPER.m_su.getViewingPlatform().getViewPlatformTransform();

        Transform3D at = new Transform3D();
        at.lookAt(eyeJ3d, centerJ3d, upJ3d);
        // Transform3D.lookAt builds the world-to-eye view transform; the platform needs the
        // opposite, the eye's placement in the world, hence the inverse.
        at.invert();

        platformTransformGroup.setTransform(at);

    }

    /**
     * Rotation and translation directions are reversed and zoom is disabled; the behavior is then
     * synced once with the viewpoint's SDO eye and center.
     */
    public final Vis3dOrbitBehavior createOrbitControls(Canvas3D canvas, DbViewpoint at) {
        Vis3dOrbitBehavior orbit = new Vis3dOrbitBehavior(canvas,
                OrbitBehavior.REVERSE_ROTATE | OrbitBehavior.REVERSE_TRANSLATE | OrbitBehavior.STOP_ZOOM);

        updateOrbitControls(orbit, at, at.m_sdoEye, at.m_sdoCenter);

        return orbit;
    }

    /**
     * Fetches the platform's current behavior; the cast throws ClassCastException if that behavior
     * is not an OrbitBehavior.
     */
    public final void updateOrbitControls(DbViewpoint currentLookAt,
                                          Point3dSdo sdoEye, Point3dSdo sdoCenter) {
        // -----------------------------------------------------------------
        // Update the orbit behavior of the current viewing platform
        // -----------------------------------------------------------------
        updateOrbitControls(
                (OrbitBehavior) WrapVis3D.WRAPPER.m_su.getViewingPlatform().getViewPlatformBehavior(), currentLookAt, sdoEye,
                sdoCenter);
    }

    public abstract void updateOrbitControls(OrbitBehavior orbitBehavior, DbViewpoint currentLookAt,
                                             Point3dSdo sdoEye, Point3dSdo sdoCenter);

    public static class Vis3dOrbitBehavior extends OrbitBehavior {

        /**
         * Pixel position from the last mouseMoved event; mouseClicked tests the UI with it rather
         * than with the click event's own position.
         */
        private int mouseX = 0;
        private int mouseY = 0;

        public Vis3dOrbitBehavior(Canvas3D c, int mask) {
            super(c, mask);
            setPickable(true);
        }

        /**
         * Stores the pixel location and its SDO conversion on the shared canvas before the base
         * behavior handles the move; both click handlers rely on the SDO value stored here.
         */
        public void mouseMoved(MouseEvent me) {
            mouseX = me.getX();
            mouseY = me.getY();

            // Registering mouse location, both in pixel and SDO :-)
            WrapVis3D.WRAPPER.m_canvas3d.m_mousePixelLocation = new Point2d(me.getX(), me.getY());

            WrapVis3D.WRAPPER.m_canvas3d.m_mouseSdoLocation = WrapVis3D.WRAPPER.m_canvas3d
                    .convertPixelScreenLocationToVirtual(WrapVis3D.WRAPPER.m_canvas3d.m_mousePixelLocation);

            super.mouseMoved(me);
        }

        /**
         * Left click (no controls, no drill down behavior)
         */
        public void mouseClickedLeft() {
            // Zooms toward the last recorded SDO mouse location through the navigation object of
            // the viewpoint's SRID, not necessarily this instance.
            WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.decreaseElevation(WrapVis3D.WRAPPER.m_canvas3d
                    .m_mouseSdoLocation);
        }

        /**
         * Adds tags for the features nearest to the mouse location in each
         * pickable theme.
         */
        public void mouseClickedRight() {
            // For each pickable theme, the nearest features at the last SDO mouse location are
            // fetched from the database and each one becomes a tag on the canvas.
            for (Iterator i = WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_scene.getPickableThemes(); i.hasNext();) {
                DbTheme ddt = (DbTheme) i.next();
                SdoIterator si =
                        ddt.getNNFromDb(WrapVis3D.WRAPPER.m_canvas3d.m_mouseSdoLocation);

                while (si.hasNext()) {
                    SdoIterator.Sdo3dTuple p = (SdoIterator.Sdo3dTuple) si.next();
                    Vis3dTag tag = new Vis3dTag(p);
                    WrapVis3D.WRAPPER.m_canvas3d.addTag(tag);
                }
            }

        }

        /**
         * A left click zooms only when it is not on the navigation UI, a right click adds tags,
         * and other buttons do nothing here; the base class receives the event in every case.
         */
        public void mouseClicked(MouseEvent me) {
            switch (me.getButton()) {
                case MouseEvent.BUTTON1:
                    if (!Vis3dNavUI.leftMouseClickOnUI(mouseX, mouseY)) {
                        mouseClickedLeft();
                    }

                    break;

                case MouseEvent.BUTTON3:
                    mouseClickedRight();
                    break;
            }
            super.mouseClicked(me);

        }

        /**
         * This and the following overrides only forward to OrbitBehavior.
         */
        @Override
        public void mousePressed(MouseEvent me) {
            super.mousePressed(me);
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            super.mouseReleased(me);
        }

        @Override
        public void mouseDragged(MouseEvent me) {
            super.mouseDragged(me);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            super.mouseEntered(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
        }

        @Override
        public void processMouseEvent(MouseEvent evt) {
            super.processMouseEvent(evt);
        }

    }


}
