/*
 * Stand-in for org.apache.harmony.javax.security.sasl.SaslException, the SASL error type of the
 * Android Smack builds (the Apache Harmony copy of javax.security.sasl). The Smack 4.0.7 jars used
 * here throw javax.security.sasl.SaslException; this type only lets XmppTool.login declare it.
 */
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

/**
 * A SASL authentication error.
 */
public class SaslException extends IOException {
	private static final long serialVersionUID = 1L;
}
