// Stand-in for the cytalin liveness SDK's LivenessDetectionFrames (datatype), not served: the package of
// captured frames; verificationData is what the app uploads (here the JPEG bytes of the face frame).
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

public class LivenessDetectionFrames {
    public byte[] verificationData;

    public LivenessDetectionFrames(byte[] verificationData) {
        this.verificationData = verificationData;
    }
}
