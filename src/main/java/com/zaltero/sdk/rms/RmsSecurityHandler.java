/*
 * Connects a PDFDoc protected by an RMS filter to the RmsEngineManager that holds the
 * rights-management sessions. Static helpers read the wrapper type or the encrypt dictionary to
 * classify a document as one of four fs_rms_type values, or -1. After a caller sets that type with
 * setRmsType, registerDecryption registers a security callback and begins the decryption session
 * whose id encryptData and decryptData use. openDocument opens the inner document, either at the
 * wrapper offset or from an extracted payload file. saveAs writes the document back in the
 * matching format, PPDF files take a separate whole-file path, and release ends the session and
 * deletes the copied source and the cache output.
 */
package com.zaltero.sdk.rms;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.SettingsManager;
import com.zaltero.sdk.common.Codec;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.fxcrt.FileReaderCallback;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PayLoadData;
import com.zaltero.sdk.pdf.RMSSecurityCallback;
import com.zaltero.sdk.pdf.objects.PDFDictionary;
import com.zaltero.sdk.pdf.objects.PDFObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Bridges a PDFDoc that uses Microsoft IRM or Zaltero RMS protection to the RMS engine. It covers
 * four formats: v1 wrapper or encrypt-dictionary documents, and v2 payload documents.
 */
public class RmsSecurityHandler {

	/**
	 * detectRmsType returns -1 when the document is none of these. getFormat maps the first two to
	 * 1 and the two v2 types to 2.
	 */
	public static final int fs_rms_type_MS = 0;
	public static final int fs_rms_type_zaltero = 1;
	public static final int fs_rms_type_ms_v2 = 2;
	public static final int fs_rms_type_zaltero_v2 = 3;

	private SettingsManager settings;
	private RmsEngineManager uiHelper;

	/**
	 * Registered with Library under filterName in registerDecryption and unregistered in release.
	 */
	private RMSSecurityCallback securityCallback = null;
	private String filterName;
	private String licenseKeyName;
	/**
	 * Raw rights bits from the last successful session or, in PPDF mode, from the encryption
	 * result. isRestricted and getPermissionMask decode them.
	 */
	private int permissions;
	/**
	 * Set only by openPpdf. When true, saveAs runs fetchFile instead of writing, and release does
	 * not end a session.
	 */
	private boolean ppdfMode = false;
	/**
	 * Holds the latest cache or temp path made by this handler. release deletes that file only
	 * when the path is longer than one character, so the initial empty string is skipped.
	 */
	private String outputPath = "";
    private String fileName = "";

    /**
     * This handler's own copy, made in setSourceDoc and deleted in release.
     */
    private PDFDoc sourceDoc;
    /**
     * Captured in openDocument and passed back when saveAs writes a v1 wrapper file.
     */
    private int userPermissions;

	/**
	 * Set only when beginSession succeeds, so a later failed session leaves the earlier id in
	 * place.
	 */
	private int sessionId;
    private int blockSize;
    private int rmsType;

    /**
     * isIrmEncrypted
     * @param doc PDFDoc
     * @param SubFilter String
     */
	public static boolean isIrmEncrypted(PDFDoc doc, String SubFilter){

		try {

			// Matches when Filter is the Microsoft IRM filter. When SubFilter is non-null, the
			// dictionary's SubFilter must also equal it, ignoring case. No encrypt dictionary, or
			// a PDFException, gives false.
			PDFDictionary dict = doc.getEncryptDict();
			if(dict == null)
			{
				return false;
			}
			String str = dict.getElement("Filter").getString();

			if(str.equalsIgnoreCase("MicrosoftIRMServices"))
			{
				return SubFilter!=null ? dict.getElement("SubFilter").getString().equalsIgnoreCase(SubFilter):true;
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return false;
	}

    /**
     * isZalteroRms
     * @param doc PDFDoc
     * @param SubFilter String
     */
	public static boolean isZalteroRms(PDFDoc doc, String SubFilter){

		try {

			// Same test as isIrmEncrypted, applied to the SDK's own RMS filter name.
			PDFDictionary dict = doc.getEncryptDict();
			if(dict == null)
			{
				return false;
			}
			String str = dict.getElement("Filter").getString();
			if(str.equalsIgnoreCase("ZalteroRMS"))
			{
				return SubFilter!=null ? dict.getElement("SubFilter").getString().equalsIgnoreCase(SubFilter):true;
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return false;
	}

    /**
     * detectRmsType
     * @param doc PDFDoc
     */
	public static int detectRmsType(PDFDoc doc){

		try {
			// Wrapper type 2 reads the payload's crypto filter and type 1 reads the wrapper data
			// type. Any other type falls back to the encrypt dictionary. Names compare ignoring
			// case, and an unmatched name or a PDFException gives -1.
			int wrappertype = doc.getWrapperType();
			// payload wrapper
			if(wrappertype == 2)
			{

				PayLoadData payloadData = doc.getPayLoadData();
				String str = payloadData.getCrypto_filter();
				if(str.equalsIgnoreCase("MicrosoftIRMServices")) return fs_rms_type_ms_v2;
				if(str.equalsIgnoreCase("ZalteroRMS") || str.equalsIgnoreCase("ZalteroRMSV2")) return fs_rms_type_zaltero_v2;

				return -1;
			// wrapper data
			}else if(wrappertype == 1)
			{

				String str = doc.getWrapperData().getType();
				if(str.equalsIgnoreCase("MicrosoftIRMServices")) return fs_rms_type_MS;
				if(str.equalsIgnoreCase("ZalteroRMS") || str.equalsIgnoreCase("ZalteroRMSV2")) return fs_rms_type_zaltero;

				return -1;
			}else
			{
				if(isZalteroRms(doc, null))
				{
					// A Zaltero version of 4 or more counts as v2, so version 3 gives
					// fs_rms_type_zaltero.
					return getRmsVersion(doc) >= 4 ?  fs_rms_type_zaltero_v2:fs_rms_type_zaltero;
				}else if(isIrmEncrypted(doc, null))
				{
					// For example, MicrosoftIRMVersion 1 gives fs_rms_type_MS (0), while 2 or
					// higher gives fs_rms_type_ms_v2 (2).
					return getRmsVersion(doc) >= 2 ?  fs_rms_type_ms_v2:fs_rms_type_MS;
				}else
				{
					return -1;
				}
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return -1;
	}

    /**
     * getRmsVersion
     * @param doc PDFDoc
     */
	public static int getRmsVersion(PDFDoc doc){

		try {

			// Returns the version entry that belongs to the filter. It returns 0 when there is no
			// encrypt dictionary, the filter is neither name, or reading fails, so detectRmsType
			// then picks the v1 type.
			PDFDictionary dict = doc.getEncryptDict();
			if(dict == null)
			{
				return 0;
			}
			String str = dict.getElement("Filter").getString();

			if(str.equalsIgnoreCase("MicrosoftIRMServices"))
			{
				return dict.getElement("MicrosoftIRMVersion").getInteger();
			}
			if(str.equalsIgnoreCase("ZalteroRMS"))
			{
				return dict.getElement("ZalteroIRMVersion").getInteger();
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public RmsSecurityHandler(PDFViewCtrl pdfViewCtrl)
	{
		// The manager also posts the toast setup message. Registering its listener lets activity
		// results reach the engine's auth flow.
		uiHelper = new RmsEngineManager(pdfViewCtrl.getContext(), pdfViewCtrl, this);
		pdfViewCtrl.registerActivityResultListener(uiHelper.getActivityResultListener());
	}

    /**
     * registerDecryption
     * @param doc PDFDoc
     * @throws PDFException PDF Exception
     */
	public void registerDecryption(PDFDoc doc) throws PDFException{

		// setRmsType must have run first, because it sets filterName and licenseKeyName.
		if(this.filterName == null)
		{
			throw new PDFException(e_ErrRMS);
		}

		// A new callback is registered on each call, under the filter name chosen by setRmsType.
		securityCallback = new RmsSecurityCallbackImpl(this);
		Library.registerSecurityCallback(this.filterName, securityCallback);
		PDFDictionary dict = doc.getEncryptDict();
		PDFObject obj = dict.getElement(this.licenseKeyName);

		String str = obj.getString();
		byte[] data = null;
        try {
			// For the v2 types the license string's UTF-8 bytes are used as they are. For v1 they
			// are base64-decoded and then flate-decompressed.
			if (rmsType == fs_rms_type_zaltero_v2 || rmsType == fs_rms_type_ms_v2) {
				data = str.getBytes("UTF-8");
			} else {
				data = Codec.base64Decode(str.getBytes("UTF-8"));
				data = Codec.flateDecompress(data);
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// false means decryption, so the manager acquires the policy from these license bytes. Any
		// code other than success is thrown as a PDFException.
		int ret = this.beginSession(false, data);
		if (ret != RmsSecurityHandler.e_ErrSuccess) {
			throw new PDFException(ret);
		}
	}

    /**
     * byte[] encryptData
     * @param buf Byte Array
     */
	public byte[] encryptData(byte[] buf)
	{
	    // Null or empty input returns null without touching the session. Otherwise the data uses
	    // the policy stored under sessionId.
	    if(buf == null || buf.length <= 0)
        {
            return null;
        }
		return uiHelper.encryptStream(sessionId, buf);
	}

    public byte[] decryptData(byte[] buf)
    {
        if(buf == null || buf.length <= 0)
        {
            return null;
        }
        return uiHelper.decryptStream(sessionId, buf);
    }

    /**
     * endSession
     */
	public int getSessionId() {
	    // Ends the current session, which drops its stored policy, and returns the manager's
	    // shared counter rather than the session id.
	    return uiHelper.endSession(sessionId);
    }

    /**
     * setRmsType
     * @param type int
     */
	public void setRmsType(int type)
	{
		// v1 and v2 of the same family share a filter name and license key. Any other value leaves
		// the earlier names in place.
		rmsType = type;
		switch(rmsType)
		{
            case fs_rms_type_MS:
                filterName = "MicrosoftIRMServices";
                licenseKeyName = "PublishingLicense";
                break;
            case fs_rms_type_zaltero:
                filterName = "ZalteroRMS";
                licenseKeyName = "ZalteroRMSData";
                break;
            case fs_rms_type_ms_v2:
                filterName = "MicrosoftIRMServices";
                licenseKeyName = "PublishingLicense";
                break;
            case fs_rms_type_zaltero_v2:
                filterName = "ZalteroRMS";
                licenseKeyName = "ZalteroRMSData";
                break;
		}
		try{
			// Clears any callback still registered under this filter before registerDecryption
			// adds one. A PDFException from this step is ignored.
			Library.unregisterSecurityCallback(filterName);
		}catch (PDFException ex)
        {

        }
	}

    public int getPermissions(){ return permissions;}

    private static final int e_ErrSuccess = 0;
    private static final int e_ErrRMS = 6;

    /**
     * isRestricted
     */
	public boolean isRestricted()
	{
		// Bit 0x1 alone decides the result, and getPermissionMask treats it as "everything
		// allowed".
		return (permissions & 0x00000001) != 0;
	}

    /**
     * getPermissionMask
     *
     * @return int
     */
    public int getPermissionMask() {
        // Example: permissions 0x14 sets bits 0x10 and 0x04, giving 0x210 | 0x804 | 0x14 = 0xA14.
        // Exactly 0x02 gives 0, and any value with bit 0x1 gives 0xFFFFFFFF. Only the low 16 bits
        // are copied through.
        int permissionMask = 0;
        if ((permissions & 0x00000001) != 0) {
            permissionMask = 0xFFFFFFFF;
        } else if (permissions == 0x02) {
            permissionMask = 0;
        } else {
            if ((permissions & 0x00000008) != 0) {
                permissionMask |= 0x00000528;
            }

            if ((permissions & 0x00000010) != 0) {
                permissionMask |= 0x00000210;
            }

            if ((permissions & 0x00000004) != 0) {
                permissionMask |= 0x00000804;
            }

            permissionMask |= (permissions & 0x0000FFFF);
        }
        return permissionMask;
    }

    /**
     * getSettings
     */
	public SettingsManager getSettings()
	{
		return settings;
	}

    /**
     * setSettings
     * @param setting SettingsManager object
     */
	public void setSettings(SettingsManager setting)
	{
		settings = setting;
	}

    /**
     * getRmsEmail
     * @return the RMS Email
     */
	public String getRmsEmail()
	{
	    if (settings == null) {
			return "";
		}
		// Stored in the "Settings" section under RMS_EMAIL_KEY. Without settings, the getter
		// returns "" and the setter does nothing.
		return settings.getString("Settings", "RMS_EMAIL_KEY", "");
	}

    /**
     * setRmsEmail
     * @param email the RMS Email
     */
	public void setRmsEmail(String email)
	{
	    if (settings != null) {
			settings.setString("Settings", "RMS_EMAIL_KEY", email);
		}
	}

    public int getRmsType() {
        return rmsType;
    }

	/*****PPDF CODE start *************************************************/
	/**
	 * @return Returns whether the doc was opened in PPDF mode
	 */
	public boolean isPpdfMode(){
		return ppdfMode;
	}

	public String getOutputPath(){
		return outputPath;
	}
	
	public void openPpdf(final String path){
		// Runs only for a .ppdf extension, compared ignoring case. PPDF mode is switched on before
		// the encryption result is known.
		if ("PPDF".equalsIgnoreCase(RmsFileUtil.getExtension(path))) {
			ppdfMode = true;
			// replace is true, so any earlier cache file with this hashed name is deleted and a
			// fresh empty one is created.
			final String cachePath = uiHelper.getHashedCacheFile(path, true);
			if (!RmsFileUtil.isEmpty((CharSequence) cachePath)) {
                try {
                    uiHelper.encryptFile(path, cachePath, "",
                            new ResultCallback<Integer, Void, Void>() {

                                @Override
                                public void onResult(boolean complete, Integer aT,
                                              Void aU, Void aV) {
                                    if (complete) {
                                        outputPath = cachePath;
                                        fileName = path;
                                        // On success, outputPath points at the encrypted cache
                                        // copy and permissions come from the callback's integer.
                                        permissions = aT;
                                    } else {
                                        // On failure, the whole pfile cache folder is cleared, not
                                        // just this file.
                                        uiHelper.clearCache();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
	}
	
	public void release(){
		// The callback is unregistered only if registerDecryption created it.
		if (securityCallback != null) {
			Library.unregisterSecurityCallback(filterName);
			securityCallback = null;
		}
		if (!ppdfMode){
		    // Ends the manager session for sessionId; PPDF mode skips this step.
		    getSessionId();
        }
		if(sourceDoc != null)
        {
            sourceDoc.delete();
            sourceDoc = null;
        }
		if (outputPath != null  && outputPath.length() > 1){
            RmsFileUtil.deleteFile(outputPath);
		}
	}

	/**
	 * @return Returns the PPDF Document format integer, returns 0 in case of not valid doc
	 */
    public int getFormat(){
        // Returns 1 for the two v1 types, 2 for the two v2 types, and 0 for anything else,
        // including -1.
        int mode = 0;
        switch (rmsType){
            case fs_rms_type_zaltero:
            case fs_rms_type_MS:
                mode = 1;
                break;
            case fs_rms_type_zaltero_v2:
            case fs_rms_type_ms_v2:
                mode = 2;
                break;
            default:
                break;
        }
        return mode;
    }
	/*****PPDF CODE end *************************************************/

    /**
     * setSourceDoc
     * @param doc PDFDoc
     *
     * @return none
     */
	public void setSourceDoc(PDFDoc doc)
    {
        // Copies the document into a new PDFDoc owned by this handler. An earlier copy is replaced
        // without being deleted.
        sourceDoc = new PDFDoc(doc);
    }

    /**
     * saveAs
     * @param saveAs String
     *
     * @param encryptionAlgorithm int
     * @return true|false
     */
	public boolean saveAs(String saveAs, int encryptionAlgorithm)
    {
		// In PPDF mode, saving decrypts the file at saveAs into a .ppdf file and always returns
		// true.
		if (isPpdfMode()) {
			fetchFile(saveAs);
			return true;
		}
		if (rmsType == fs_rms_type_zaltero || rmsType == fs_rms_type_MS)
        {
            // With no source document, nothing is written and true is returned.
            if(sourceDoc == null)
            {
                return true;
            }
            // v1 formats are written back as a wrapper file, using the original wrapper data and
            // the user permissions captured in openDocument.
            return sourceDoc.saveAsWrapperFile(saveAs, sourceDoc.getWrapperData(), userPermissions, null);
        } else if (rmsType == fs_rms_type_zaltero_v2 || rmsType == fs_rms_type_ms_v2)
        {
            boolean bRet = false;
            if(sourceDoc == null)
            {
                return true;
            }
            PayLoadData payLoadData = sourceDoc.getPayLoadData();
            // The temp path comes from the hashed cache. getCacheFile also overwrites outputPath
            // with this path.
            final String tempPath = getCacheFile(saveAs);
            File fileTmp = new File(tempPath);
            Progressive progressive = sourceDoc.startSaveAsPayloadFile(tempPath,
                    saveAs,
                    payLoadData.getCrypto_filter(),
                    payLoadData.getDescription(),
                    payLoadData.getVersion(),
                    encryptionAlgorithm, null);
            int ret = 1;
            // Keeps resuming while resume returns 1. Only a final 2 leads to copying the temp file
            // to saveAs, and the temp file is deleted either way.
            while (ret == 1)
            {
                ret = progressive.resume();
            }
            if(ret == 2)
            {
                bRet = RmsFileUtil.copyFile(fileTmp, new File(saveAs));
            }
            if(fileTmp.exists())
            {
                fileTmp.delete();
            }
            return bRet;
        }
		return false;
	}

	public void fetchFile(String path){
		// The source is decrypted into a unique temp path next to it. The callback then moves the
		// result to a .ppdf name.
		final String tempPath = RmsFileUtil.getUniquePath(path);
		final File tempFile = new File(tempPath);
		uiHelper.decryptFile(path, tempFile.getPath(), new ResultCallback<Void, Void, Void>() {
			
			@Override
			public void onResult(boolean complete, Void aT, Void aU, Void aV) {
				if (complete) {
					// For example, "report.pdf" becomes "report.ppdf". If that file already
					// exists, getUniquePath supplies a different name.
					String ppdf = RmsFileUtil.changeExtension(path, ".ppdf");
					File ppdfFile = new File(ppdf);
					if (ppdfFile.exists()) {
						ppdfFile = new File(RmsFileUtil.getUniquePath(ppdf));
					}
					// The original is deleted only after the copy succeeds and only if its path
					// differs from the .ppdf path.
					if( RmsFileUtil.copyFile(tempFile, ppdfFile)&& !ppdf.equals(path)){
						RmsFileUtil.deleteFile(path);
					}
				}
				// The decrypted temp file is removed whenever the callback runs, whether or not it
				// succeeded.
				tempFile.delete();
			}
		});
	}

	public String getCacheFile(String fileName){
		// Makes a fresh file in the hashed cache, records it in outputPath, and returns null when
		// the path is empty.
		outputPath = uiHelper.getHashedCacheFile(fileName, true);
		if (RmsFileUtil.isEmpty((CharSequence) outputPath)) {
			return null;
		}
		return outputPath;
	}

	public String getTempFile(String fileName){
		// Works like getCacheFile, but keeps fileName unhashed in the cache folder.
		outputPath = uiHelper.getCacheFile(fileName, true);
		if (RmsFileUtil.isEmpty((CharSequence) outputPath)) {
			return null;
		}
		return outputPath;
	}

    /**
     * The manager returns a positive key on success. That key and the session's permissions and
     * block size are stored; otherwise e_ErrRMS is returned and the fields stay unchanged.
     */
    public int beginSession(boolean isForEncryption, byte[] publishingLicense)
    {
        int result = e_ErrSuccess;
        RmsSessionInfo param = new RmsSessionInfo();
        int beginRet = uiHelper.beginSession(isForEncryption, publishingLicense, param);
        if (beginRet > 0)
        {
            this.permissions = param.permissions;
            this.blockSize = param.blockSize;
            this.sessionId = beginRet;
        } else
            {
            result = e_ErrRMS;
        }

        return result;
    }

    public PDFDoc openDocument(PDFDoc doc, String strPath, byte[] buffer, FileReaderCallback callback) throws PDFException
    {
        PDFDoc pdfDoc = null;
        // Returns null when doc is null or no source is given at all. A type that is neither v1
        // nor v2 also ends with null.
        if(doc == null || (strPath == null && buffer == null && callback == null))
        {
            return pdfDoc;
        }
        setSourceDoc(doc);
        userPermissions = doc.getUserPermissions();
        // For v1, a given callback is used directly with no offset. Otherwise a buffer takes
        // priority over strPath.
        if (rmsType == fs_rms_type_zaltero || rmsType == fs_rms_type_MS) {
            if(callback != null)
            {
                pdfDoc = new PDFDoc(callback, false);
                return pdfDoc;
            }
            OffsetFileReader fileRead = null;
            // Reading starts at the wrapper offset, where the inner PDF begins inside the wrapper.
            int offset = doc.getWrapperOffset();
            if(buffer != null)
            {
                fileRead = new OffsetFileReader(buffer, offset);
            } else if(strPath != null)
            {
                fileRead = new OffsetFileReader(strPath, offset);
            }
            pdfDoc = new PDFDoc(fileRead, false);
        } else if (rmsType == fs_rms_type_zaltero_v2 || rmsType == fs_rms_type_ms_v2) {
            String toFileTempPath = "";
            // A buffer or callback source gets a random UUID name in the plain cache. A path
            // source gets the hashed cache name of that path.
            if(buffer != null || callback != null){
                toFileTempPath = getTempFile(UUID.randomUUID().toString()+".pdf");
            } else if(strPath != null)
            {
                toFileTempPath = getCacheFile(strPath);
            }
            PayloadFileWriter fileWrite = new PayloadFileWriter(toFileTempPath);
            Progressive progressive = doc.startGetPayloadFile(fileWrite, null);
            int ret = Progressive.e_ToBeContinued;
            // Runs the payload extraction to completion in one call, and an error result throws
            // e_ErrRMS.
            while (ret == Progressive.e_ToBeContinued)
            {
                ret = progressive.resume();
            }
            if(ret == Progressive.e_Error)
            {
                throw new PDFException(e_ErrRMS);
            }
            // The extracted file becomes outputPath, so release deletes it.
            outputPath = toFileTempPath;
            pdfDoc = new PDFDoc(toFileTempPath);
        }

        return pdfDoc;
    }
}
