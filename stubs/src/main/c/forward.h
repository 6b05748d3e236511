/*
 * Forwarding shared by the stand-in JNI modules (libjsignjni, libjverifyjni): a native calls the
 * static method of the same name in the Java class TARGET, which the including file defines before
 * it includes this header. A missing class or method leaves its Java exception pending.
 */
#include <jni.h>

#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"

static jmethodID target(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, TARGET);
	return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define FORWARD(Type, zero, name, sig, ...) \
	jclass c; \
	jmethodID m = target(env, &c, name, sig); \
	return m == NULL ? zero : (*env)->CallStatic##Type##Method(env, c, m, __VA_ARGS__);
