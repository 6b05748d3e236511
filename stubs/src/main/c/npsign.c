/*
 * Stands in for libnpsign, the native signing core that jsign.JSign and jverify.JVerify load before
 * their JNI modules. Nothing here: the stand-in JNI modules forward to Java (com.tcs.jie.stubs) and
 * need no shared native state, so this library only has to load.
 */
