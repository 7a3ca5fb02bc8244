// Stand-in for the cytalin liveness SDK's CytalinFaceInfo (datatype), not served: the best face frame
// seen; the app only passes it on.
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

public class CytalinFaceInfo {
    public final int width;
    public final int height;

    public CytalinFaceInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
