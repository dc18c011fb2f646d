/*
 * Stand-in for the vendor's native library ClientSDKJNI, so that System.loadLibrary("ClientSDKJNI")
 * succeeds; the SDK's calls are answered by the Java stand-in com.android.libjni.ClientSDKAPI.
 */
int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
