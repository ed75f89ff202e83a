/*
 * Serves battery-level triangle colors from a precomputed table. initArray sizes the table. One
 * precomputeBatteryGradient call per triangle then fills all 101 level rows and rewinds the cursor
 * that getNextColor advances per triangle. getLevelArray returns one row, and setLevelBackground
 * sets the background.
 */
package com.pelbelix.nexustriangles.themes;

public class BatteryIndicatorTheme extends DefaultTheme {
    
    private static final String TAG = BatteryIndicatorTheme.class.getName();
    
    private static final float DITHER = 0;
    private static final int TRIANGLE_STRIDE = 3 * 4; // 3 vertices/triangle, 4 floats/vertex
    
    /**
     * Row r holds every triangle's RGBA vertex colors at fraction r/100 from low to high.
     */
    private float[][] mBatteryGradient = new float[101][1];
    private boolean isInit = false;
    
    private float[] mBackground = new float[4];
    
    // Keeps track of which triangle we're at while rendering
    private int index = 0;
    
    @Override
    public float[][] getNextColor(int gradationStep, float[] origA, float[] origB, boolean applyGradient, float x, float y) {
        
        // Reads row 0 regardless of the arguments; index 3 starts at float 36.
        int bufferStart = index * TRIANGLE_STRIDE;

        // Vertex buffer:
        float[][] ret = new float[3][4]; // Each is 4 floats (rgba)
        
        // Fill in the buffer:
        System.arraycopy(mBatteryGradient[0], bufferStart + 0, ret[0], 0, 4);
        System.arraycopy(mBatteryGradient[0], bufferStart + 4, ret[1], 0, 4);
        System.arraycopy(mBatteryGradient[0], bufferStart + 8, ret[2], 0, 4);
        
        // Move on to the next triangle!
        index++;
        
        return ret;
    }
    
    @Override
    public float[] getBackground(float[] origA, float[] origB) {
        return mBackground;
    }
    
    public void setLevelBackground(float[] low, float[] high, float level, boolean isSmooth, int threshold) {
        int l = (int) (level * 100);
        
        if (!isSmooth) {
            // Stores the caller's array itself; level 0.25 with threshold 30 gives l = 25, so high
            // is chosen.
            mBackground = (l <= threshold) ? high : low;
        } else {
            // The fraction rises as level falls: level 0.25 moves 75% toward high.
            mBackground = getGradientColorRGB(low, high, 1.0f-level, DITHER);
        }
    }
    
    public float[] getLevelArray(float level, boolean isSmooth, int threshold) {
        
        int l = (int)(100-(level*100));
     
        if (!isSmooth) {
            // Level 0.25 reads row 75; with threshold 30, 75 ≥ 70 snaps to row 100 (all high),
            // while level 0.5 snaps to row 0.
            l = (l >= (100-threshold)) ? 100 : 0;
        }
        
        return mBatteryGradient[l];
    }
    
    public void precomputeBatteryGradient(float[][] low, float[][] high, int triangle) {
        
        index = 0;
        
        for(int vertex = 0; vertex < 3; vertex++) {
            for(int level = 0; level <= 100; level++) {
                float[] data = getGradientColorRGB(low[vertex], high[vertex], level / 100f, DITHER);
                // Triangle 2, vertex 1 starts at offset 28 of each row.
                System.arraycopy(data, 0, mBatteryGradient[level], (triangle * TRIANGLE_STRIDE) + (vertex * 4), 4);
            }
        }
    }
    
    public void initArray(int totalTriangles) {
        mBatteryGradient = new float[101][totalTriangles * TRIANGLE_STRIDE];
    }
}
