/*
 * Moves a camera in a straight line between the two ends of a CameraPositionPair and rebuilds a
 * view matrix from it. iterate advances a timer from 0 to 1 by elapsed time over a duration that
 * setPosition derives from speed and path length. updateMatrix blends position and rotation by
 * that timer in place, so the returned Point3D and array objects change after each iterate or
 * reset. Set speed and minimum duration before setPosition, and call setPosition before iterate or
 * reset.
 */
package org.nortavo.livewallpapertulips.common.camera;

import android.opengl.Matrix;

import org.nortavo.livewallpapertulips.common.Point3D;

public class CameraPositionInterpolator {
    private static final float PI_HALF = (float)Math.PI / 2;

    public Point3D getCameraPosition() {
        return _cameraPosition;
    }

    private final Point3D _cameraPosition = new Point3D();


    public Point3D cameraRotation() {
        return _cameraRotation;
    }

    private final Point3D _cameraRotation = new Point3D();




    /**
     * When true, updateMatrix swaps the endpoints so the timer runs from end to start; duration is
     * unchanged because length is symmetric.
     */
    public void setReverse(boolean reverse){
        this._reverse = reverse;
    }
    private boolean _reverse = false;

    public void setMinDuration(float _minDuration) {
        this._minDuration = _minDuration;
    }

    public float[] getMatrix() {
        return _matrix;
    }

    private final float[] _matrix = new float[16];


    public float getSpeed() {
        return _speed;
    }

    public void setSpeed(float _speed) {
        this._speed = _speed;
    }

    private float _speed = 0;

    /**
     * Duration is length over speed, raised to the minimum: length 5 at speed 0.001 gives 5000, at
     * speed 0.01 gives 500, lifted to 3000.
     */
    public void setPosition(CameraPositionPair position){
        _position = position;

        duration = getLength() / getSpeed();
        duration = Math.max(duration, _minDuration);
    }

    public float getTimer() {
        return _timerFloat;
    }

    /**
     * Keeps the double and float copies in step but leaves the matrix stale until the next iterate
     * or reset.
     */
    public void setTimer(double timer){
        _timer = timer;
        _timerFloat = (float)timer;
    }

    private CameraPositionPair _position;

    private float _minDuration = 3000;
    private float duration = 0;
    private double _timer = 0;
    private float _timerFloat = 0;
    private long lastTime = 0;


    private float getLength(){
        Point3D start = _position.start.position;
        Point3D end = _position.end.position;

        return (float)Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2) + Math.pow(end.z - start.z, 2));
    }

    public void iterate(long systemTime) {

        // A zero lastTime marks the first frame after reset, which only records the clock; later,
        // 1000 elapsed over a 5000 duration adds 0.2, clamped at 1.
        if (lastTime != 0) {
            double timeDiff = systemTime - lastTime;
            _timer += timeDiff / duration;
            if(_timer > 1)
                _timer = 1;
        }
        _timerFloat = (float)_timer;
        lastTime = systemTime;


        updateMatrix();
    }

    public void reset(){
        lastTime = 0;
        _timer = 0;
        _timerFloat = (float)_timer;

        updateMatrix();
    }

    private void updateMatrix(){
        CameraPosition start,  end;
        if(_reverse){
            start = _position.end;
            end = _position.start;
        }
        else {
            start = _position.start;
            end = _position.end;
        }

        _cameraPosition.x = start.position.x + (end.position.x - start.position.x) * _timerFloat;
        _cameraPosition.y = start.position.y + (end.position.y - start.position.y) * _timerFloat;
        _cameraPosition.z = start.position.z + (end.position.z - start.position.z) * _timerFloat;

        _cameraRotation.x = start.rotation.x + (end.rotation.x - start.rotation.x) * _timerFloat;
        _cameraRotation.y = start.rotation.y + (end.rotation.y - start.rotation.y) * _timerFloat;
        _cameraRotation.z = start.rotation.z + (end.rotation.z - start.rotation.z) * _timerFloat;


        // rotateM and translateM post-multiply, so a vertex is first moved by the negated camera
        // position, then rotated about Y, then Z, then X.
        Matrix.setIdentityM(_matrix, 0);

        // radians to degrees
        Matrix.rotateM(_matrix, 0, (_cameraRotation.x - PI_HALF) * 57.2958f, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(_matrix, 0, _cameraRotation.y * 57.2958f, 0.0f, 0.0f, 1.0f);

        Matrix.rotateM(_matrix, 0, _cameraRotation.z * 57.2958f, 0.0f, 1.0f, 0.0f);

        Matrix.translateM(_matrix, 0, -_cameraPosition.x, -_cameraPosition.y, -_cameraPosition.z);
    }


}
