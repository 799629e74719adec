package com.zaltero.sdk.rms;

/** What a rights session gives the document: the cipher's block size, the permissions and the content policy. */
class RmsSessionInfo {
    /**
     * Plain fields with no checks: until set, blockSize and permissions are 0 and the policy is
     * null.
     */
    public int blockSize;
    public int permissions;
    public byte[] serializedContentPolicy;
}
