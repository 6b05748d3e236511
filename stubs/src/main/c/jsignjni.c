/*
 * Stands in for libjsignjni, the JNI module of com.tcs.jie.jsign.JSign. Each native forwards to the
 * static method of the same name in com.tcs.jie.stubs.JSignNatives: objects go as Object, strings as
 * String, int and long as they are, and the native's return type comes back. A Java exception
 * thrown there stays pending and propagates to the caller of the native.
 */
#define TARGET "com/tcs/jie/stubs/JSignNatives"
#include "forward.h"

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jsign_JSign_IESign(JNIEnv *env, jclass cls,
		jobject sigParams, jobject sigOut)
{ FORWARD(Long, 0, "IESign", "(" O O ")J", sigParams, sigOut) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jsign_JSign_IECoSign(JNIEnv *env, jclass cls,
		jobject sigParams, jobject sigIn, jobject sigOut)
{ FORWARD(Long, 0, "IECoSign", "(" O O O ")J", sigParams, sigIn, sigOut) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jsign_JSign_IERawSign(JNIEnv *env, jclass cls,
		jobject rawSigParams, jobject sigOut)
{ FORWARD(Long, 0, "IERawSign", "(" O O ")J", rawSigParams, sigOut) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jsign_JSign_IECounterSign(JNIEnv *env, jclass cls,
		jobject csParams, jobject sigIn, jint signerIndex, jobject sigOut)
{ FORWARD(Long, 0, "IECounterSign", "(" O O "I" O ")J", csParams, sigIn, signerIndex, sigOut) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jsign_JSign_IEViewSignerCert(JNIEnv *env, jclass cls,
		jstring issuerDN, jstring serialNo, jstring certFile, jstring passWd, jstring reserved)
{ FORWARD(Long, 0, "IEViewSignerCert", "(" S S S S S ")J", issuerDN, serialNo, certFile, passWd, reserved) }

/* instance native: the JSign object itself is passed on */
JNIEXPORT jint JNICALL Java_com_tcs_jie_jsign_JSign_IEListAllSignerCertsFromStore(JNIEnv *env, jobject self)
{ FORWARD(Int, 0, "IEListAllSignerCertsFromStore", "(" O ")I", self) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jsign_JSign_IEGetCertificateDetailsFromFile(JNIEnv *env, jclass cls,
		jstring certFile, jstring certPwd, jlong detailLevel, jobject certDetails)
{ FORWARD(Long, 0, "IEGetCertificateDetailsFromFile", "(" S S "J" O ")J", certFile, certPwd, detailLevel, certDetails) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jsign_JSign_IEGetCertificateDetailsFromStore(JNIEnv *env, jclass cls,
		jstring issuerDN, jstring serialNo, jlong detailLevel, jobject certDetails)
{ FORWARD(Long, 0, "IEGetCertificateDetailsFromStore", "(" S S "J" O ")J", issuerDN, serialNo, detailLevel, certDetails) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jsign_JSign_IEBase64toDER(JNIEnv *env, jclass cls,
		jobject dataItem, jstring outFilePath)
{ FORWARD(Long, 0, "IEBase64toDER", "(" O S ")J", dataItem, outFilePath) }

JNIEXPORT jstring JNICALL Java_com_tcs_jie_jsign_JSign_IEDERtoBase64(JNIEnv *env, jclass cls, jobject dataItem)
{ FORWARD(Object, NULL, "IEDERtoBase64", "(" O ")" S, dataItem) }
