/*
 * Stand-in for the native game library cocos2dcpp (the cocos2d-x game itself is not served).
 * It holds only the native methods of jp.cydanor.sdk.Cydanor, and each prints what it got,
 * so that a run shows the call reached the native side.
 */
#include <jni.h>
#include <stdio.h>

static void say(const char *what) {
	fprintf(stderr, "cocos2dcpp: %s\n", what);
	fflush(stderr);
}

JNIEXPORT jint JNICALL Java_jp_cydanor_sdk_Cydanor_getCocos2dDebug(JNIEnv *env, jclass cls) {
	return 1;
}

JNIEXPORT void JNICALL Java_jp_cydanor_sdk_Cydanor_pauseAllTimer(JNIEnv *env, jclass cls) {
	say("pauseAllTimer");
}

JNIEXPORT void JNICALL Java_jp_cydanor_sdk_Cydanor_resumeAllTimer(JNIEnv *env, jclass cls) {
	say("resumeAllTimer");
}

JNIEXPORT void JNICALL Java_jp_cydanor_sdk_Cydanor_openDialogCallback(JNIEnv *env, jclass cls, jint index) {
	fprintf(stderr, "cocos2dcpp: openDialogCallback(%d)\n", (int)index);
	fflush(stderr);
}
