/*
 * Holds the floating-islands scene data as public mutable statics: four lighting presets, thirteen
 * camera paths and a set of shared scene tuning values. A static initializer fills both arrays
 * once, when the class is first used, so a caller reading cameras or presets from outside always
 * finds them filled. Each entry is built with double-brace initialization, an anonymous subclass
 * whose instance initializer assigns the inherited fields. Every camera entry is a start and end
 * CameraPosition holding a position and a rotation in radians, which matches the radian-to-degree
 * conversion in CameraPositionInterpolator.
 */
package org.nortavo.livewallpapertulips.common.floatingislands;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;

public class Presets {
    /**
     * The array is created here, before the static block runs, because static initializers execute
     * in textual order; all four slots are filled below.
     */
    public static Preset[] presets = new Preset[4];

    /**
     * This field has no initializer and is assigned inside the static block, which also fixes its
     * length.
     */
    public static CameraPositionPair[] cameras;

    /**
     * Scene-wide values that are public and not final, so any code may change them at runtime;
     * there is one shared copy for all readers.
     */
    public static float treesHeightOffset = 5.8f;
    public static float diffuseExponent = 0.025f;
    public static float fogStartDistance = 70;
    public static float fogDistance = 50;
    public static float fogHeightOffset = 2.0f;
    public static float heightOffset = 10;
    public static float fogHeightMultiplier = 0.08f;
    public static float grassAmount = 1.5f;
    public static float cloudsScale = 0.3f;


    static {
        // All four presets share lightDir and diffuseExponent, and the first three share
        // cloudsColor. They differ in cubemap name and sun and ambient colours, each an array of
        // four components with the last at 1.
        presets[0] = new Preset() {{
            cubemap = "sunrise1";
            lightDir = new float[]{0.0f, 1.0f, 0.0f, 1.0f};
            diffuseExponent = 0.025f;
            cloudsColor = new float[]{0.17f, 0.17f, 0.17f, 1.00f};
            colorSun = new float[]{1.00f, 0.654902f, 0.20784314f, 1.0f};
            colorAmbient = new float[]{0.36470588f, 0.31764707f, 0.43921569f, 1.0f};
        }};
        presets[1] = new Preset() {{
            cubemap = "day1";
            lightDir = new float[]{0.0f, 1.0f, 0.0f, 1.0f};
            diffuseExponent = 0.025f;
            cloudsColor = new float[]{0.17f, 0.17f, 0.17f, 1.00f};
            colorSun = new float[]{1.00f, 1.00f, 1.00f, 1.0f};
            colorAmbient = new float[]{0.23921569f, 0.37254903f, 0.61176471f, 1.0f};
        }};
        presets[2] = new Preset() {{
            cubemap = "sunset1";
            lightDir = new float[]{0.0f, 1.0f, 0.0f, 1.0f};
            diffuseExponent = 0.025f;
            cloudsColor = new float[]{0.17f, 0.17f, 0.17f, 1.00f};
            colorSun = new float[]{1.00f, 0.78f, 0.2f, 1.0f};
            colorAmbient = new float[]{0.43f, 0.45f, 0.47f, 1.0f};
        }};
        // The night preset also darkens cloudsColor, unlike the other three.
        presets[3] = new Preset() {{
            cubemap = "night1";
            lightDir = new float[]{0.0f, 1.0f, 0.0f, 1.0f};
            diffuseExponent = 0.025f;
            cloudsColor = new float[]{0.09411765f, 0.10980392f, 0.13333333f, 1.00f};
            colorSun = new float[]{0.17254902f, 0.23529412f, 0.36470588f, 1.0f};
            colorAmbient = new float[]{0.14509805f, 0.16470589f, 0.20f, 1.0f};
        }};


        // Adding a path means enlarging this length too, or the extra assignment throws
        // ArrayIndexOutOfBoundsException.
        cameras = new CameraPositionPair[13];

        // Start and end share one rotation, so only the position moves. The change is -21.27 in x
        // and -0.66 in y, a length of about 21.28. When this pair is passed to
        // CameraPositionInterpolator.setPosition, duration becomes 21.28 divided by speed, but
        // never less than the minimum duration.
        cameras[0] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(82.18f, 54.15f, 26.23f);
                rotation = new Point3D(0.23400004f, 6.2520347f, 0.0f);
            }};
            end = new CameraPosition() {{
                position = new Point3D(60.91f, 53.49f, 26.23f);
                rotation = new Point3D(0.23400004f, 6.2520347f, 0.0f);
            }};
        }};

        // The rotation is again fixed, but the move is long: -64.05 in x and +48.99 in y give a
        // length of about 80.64, so at the same speed this path lasts nearly four times as long as
        // path 0.
        cameras[1] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(70.32f, 50.32f, 36.61f);
                rotation = new Point3D(1.0259994f, 0.6528495f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(6.27f, 99.31f, 36.61f);
                rotation = new Point3D(1.0259994f, 0.6528495f, 0);
            }};
        }};

        // A third fixed-rotation path; here the change is almost entirely in z, from 6.73 to
        // 43.61.
        cameras[2] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(97.45f, 77.99f, 6.73f);
                rotation = new Point3D(0.06599982f, 4.867175f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(95.05f, 78.37f, 43.61f);
                rotation = new Point3D(0.06599982f, 4.867175f, 0);
            }};
        }};


        // From this pair on, start and end rotations differ, so the interpolator turns the camera
        // while it moves, blending each rotation component linearly.
        cameras[3] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(9.64f, 65.04f, 27.23f);
                rotation = new Point3D(0.29400006f, 1.3248501f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(69.71f, 76.72f, 12.34f);
                rotation = new Point3D(0.28200004f, 1.5228515f, 0.0f);
            }};
        }};

        // The end rotation has a nonzero third component, which the interpolator applies as a
        // rotation about the Y axis, so this path also tilts sideways as it runs.
        cameras[4] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(52.13f, 141.09f, 52.08f);
                rotation = new Point3D(0.7139996f, 2.6760063f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(19.7f, 118.60f, 52.08f);
                rotation = new Point3D(0.7679995f, 1.8480008f, 0.3f);
            }};
        }};

        // The first component goes from positive to negative, and the third ends at -0.5, the
        // largest change in that component among these pairs.
        cameras[5] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(80.18f, 112.59f, 11.07f);
                rotation = new Point3D(0.13799997f, 4.5911765f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(55.22f, 109.13f, 16.84f);
                rotation = new Point3D(-0.7199998f, 5.689184f, -0.5f);
            }};
        }};


        cameras[6] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(78.06f, 97.49f, 28.36f);
                rotation = new Point3D(0.63600016f, 3.8280134f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(72.67f, 106.50f, 27.71f);
                rotation = new Point3D(0.5100006f, 4.78202f, 0);
            }};
        }};
        cameras[7] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(119.14f, 39.51f, 5.60f);
                rotation = new Point3D(-0.018000213f, 5.3940277f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(138.54f, 63.43f, 5.6f);
                rotation = new Point3D(-0.030000212f, 5.142026f, 0);
            }};
        }};

        cameras[8] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(106.29f, 75.28f, 4.16f);
                rotation = new Point3D(-0.8399993f, 3.7271676f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(121.30f, 79.82f, 4.16f);
                rotation = new Point3D(-0.19199982f, 4.8191752f, 0.0f);
            }};
        }};

        cameras[9] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(26.30f, 139.23f, 6.99f);
                rotation = new Point3D(0.0059999954f, 3.7871685f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(4.86f, 122.21f, 7.56f);
                rotation = new Point3D(-0.26399997f, 3.853169f, 0);
            }};
        }};

        cameras[10] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(1.55f, 123.29f, 6.99f);
                rotation = new Point3D(-0.2100005f, 2.3471646f, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(48.49f, 132.40f, 3.54f);
                rotation = new Point3D(-0.6000007f, 2.8391714f, 0.0f);
            }};
        }};

        cameras[11] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(17.89f, 148.35f, 6.04f);
                rotation = new Point3D(0.22199982f, 2.3219967f, 0.0f);
            }};
            end = new CameraPosition() {{
                position = new Point3D(41.69f, 139.78f, 42.29f);
                rotation = new Point3D(0.18599983f, 3.3719997f, 0.0f);
            }};
        }};

        // The last valid index; it must stay below the array length set above.
        cameras[12] = new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(79.63f, 44.41f, 39.56f);
                rotation = new Point3D(0.49800053f, 5.394030f, 0.0f);
            }};
            end = new CameraPosition() {{
                position = new Point3D(90.88f, 76.63f, 33.00f);
                rotation = new Point3D(0.4320004f, 5.2620290f, 0.0f);
            }};
        }};


    }
}
