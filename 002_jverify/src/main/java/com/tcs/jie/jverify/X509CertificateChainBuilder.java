/*
 * Builds a certificate path upward from a starting certificate by repeatedly finding, among the
 * candidates, one whose public key verifies the signature on the current top of the path. The
 * array overload copies its input into a LinkedList and hands it to the collection overload, which
 * removes each certificate it uses from the collection it was given. Building stops at a
 * self-signed certificate or when no remaining candidate verifies the top.
 */
package com.tcs.jie.jverify;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class X509CertificateChainBuilder {

    public static X509Certificate[] buildPath(X509Certificate startingPoint,
    		String folderPath,
            Certificate[] certificates)
			throws NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, CertificateException {
    	// Arrays.asList does not support remove, so the copy lets the iterator drop used
    	// candidates and leaves the caller's array untouched.
    	return buildPath(startingPoint, folderPath, new LinkedList(Arrays.asList(certificates)));
    }

    public static X509Certificate[] buildPath(X509Certificate startingPoint,
            String folderPath,
            Collection certificates)
			throws NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, CertificateException {

    	LinkedList path = new LinkedList();

        path.add(startingPoint);

        boolean nodeAdded = true;
        while (nodeAdded) {
            nodeAdded = false;
  		  	X509Certificate top = (X509Certificate) path.getLast();
  		  	try {
                // a self-signed certificate ends the chain
                top.verify(top.getPublicKey());
                break;
        	} catch (SignatureException | InvalidKeyException e) {
                for (Iterator it = certificates.iterator(); it.hasNext(); ) {
                	X509Certificate x509 = (X509Certificate) it.next();
                	try {
                        top.verify(x509.getPublicKey());
                        path.add(x509);
                        nodeAdded = true;
                        it.remove();
                        break;
                    } catch (SignatureException | InvalidKeyException notIssuer) {
                    	// not the issuer, try the next candidate
                    } catch (ArithmeticException ae) {
                    	// A candidate whose check throws ArithmeticException is logged by serial
                    	// and subject, then skipped.
                    	JVerify.logMessage( folderPath , new StringBuffer( "Serial No of cert causing exception : ").append( x509.getSerialNumber().toString(16)).append(":").append( ae.toString()).toString());
                    	JVerify.logMessage( folderPath , new StringBuffer( "SubjectDN of cert causing exception : ").append( x509.getSubjectDN()).append(":").append( ae.toString()).toString());
                    }
                }
            }
        }

        X509Certificate[] pathArray = new X509Certificate[path.size()];
        path.toArray(pathArray);

        return pathArray;
    }
}
