/*
 * Stand-in for the TV's gesture sensor library, libmusic_vgr_ctrl_jni, which VgrCtrl loads.
 * It drives no device: each of VgrCtrl's two native calls only prints one line on Java's
 * System.out. The Maven build compiles it with gcc into target/native.
 */
#include <jni.h>

static void say(JNIEnv *env, const char *line)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jfieldID outId = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, sys, outId);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
		"println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_eltavan_HiPictureShow_VgrCtrl_vgr_1start(JNIEnv *env, jobject self)
{
	say(env, "gesture sensor: started");
}

JNIEXPORT void JNICALL Java_com_eltavan_HiPictureShow_VgrCtrl_vgr_1stop(JNIEnv *env, jobject self)
{
	say(env, "gesture sensor: stopped");
}
