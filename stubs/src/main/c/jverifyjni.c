/*
 * Stands in for libjverifyjni, the JNI module of com.tcs.jie.jverify.JVerify. Each native that the
 * Java calls on Linux forwards to the static method of the same name in
 * com.tcs.jie.stubs.JVerifyNatives: objects go as Object, strings as String, int and long as they
 * are, and the native's return type comes back. A Java exception thrown there stays pending and
 * propagates to the caller of the native. IEVerifySignerCertificate is called on Windows only and
 * is not exported.
 */
#define TARGET "com/tcs/jie/stubs/JVerifyNatives"
#include "forward.h"

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jverify_JVerify_IEVerifySignature(JNIEnv *env, jclass cls,
		jobject verificationParams, jint signerIndex)
{ FORWARD(Long, 0, "IEVerifySignature", "(" O "I)J", verificationParams, signerIndex) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jverify_JVerify_IEVerifyRawSignature(JNIEnv *env, jclass cls,
		jobject rawVerificationParams)
{ FORWARD(Long, 0, "IEVerifyRawSignature", "(" O ")J", rawVerificationParams) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jverify_JVerify_IEVerifyCounterSignature(JNIEnv *env, jclass cls,
		jobject counterVerificationParams)
{ FORWARD(Long, 0, "IEVerifyCounterSignature", "(" O ")J", counterVerificationParams) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jverify_JVerify_IEParseSignedData(JNIEnv *env, jclass cls,
		jobject dataItem, jobject signatureDetails)
{ FORWARD(Long, 0, "IEParseSignedData", "(" O O ")J", dataItem, signatureDetails) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jverify_JVerify_IEBase64toDER(JNIEnv *env, jclass cls,
		jobject dataItem, jstring outFilePath)
{ FORWARD(Long, 0, "IEBase64toDER", "(" O S ")J", dataItem, outFilePath) }

JNIEXPORT jstring JNICALL Java_com_tcs_jie_jverify_JVerify_IEDERtoBase64(JNIEnv *env, jclass cls, jobject dataItem)
{ FORWARD(Object, NULL, "IEDERtoBase64", "(" O ")" S, dataItem) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jverify_JVerify_IEViewCertificate(JNIEnv *env, jclass cls,
		jstring issuerDN, jstring serialNo, jstring certFilePath, jstring certFilePwd, jstring certificateString)
{ FORWARD(Long, 0, "IEViewCertificate", "(" S S S S S ")J", issuerDN, serialNo, certFilePath, certFilePwd, certificateString) }

JNIEXPORT jlong JNICALL Java_com_tcs_jie_jverify_JVerify_IEGetSignedContent(JNIEnv *env, jclass cls,
		jobject sigItem, jstring outputFilePath, jlong outputMode, jobject outputData)
{ FORWARD(Long, 0, "IEGetSignedContent", "(" O S "J" O ")J", sigItem, outputFilePath, outputMode, outputData) }
