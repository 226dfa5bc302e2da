/*
 * Issues random 64-bit nonces and accepts each one back once; both methods lock the class, so
 * threads can share the set.
 */
package com.zenleRa;

import java.security.SecureRandom;
import java.util.HashSet;

final class NonceManager
{
    private static final SecureRandom random = new SecureRandom();
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    static synchronized long generateNonce()
    {
        long nonce = random.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    static synchronized boolean removeNonce(long nonce)
    {
        // True only for a nonce that was issued and not yet removed.
        return knownNonces.remove(nonce);
    }
}
