/*
 * Holds the login state for one server connection and exposes the most recently constructed or
 * successfully refreshed Session through a static getter. The constructor stores the address and
 * credentials, registers itself as the shared instance and calls refresh. refresh builds a
 * hex-encoded, encrypted login lump and starts a ServerInteraction. When the reply arrives, its
 * hex text is decoded and decrypted, the account fields are reset, and fillFromXML copies the
 * session id, new key and account details out of it before the listener hears success or failure.
 * The getters then read the fields that callback wrote.
 */
package com.zalmetix.dna.console.beans;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.utils.DecryptionUtils;
import com.zalmetix.dna.console.utils.HexDecoder;
import com.zalmetix.dna.console.utils.ServerInteraction;
import com.zalmetix.dna.console.utils.XMLUtilities;
import com.zalmetix.library.common.activity.LoggingActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Session
{
    /**
     * Set by the constructor before any reply arrives, and again on each successful login;
     * getInstance returns null until a Session has been constructed.
     */
    private static Session mInstance;
    private static final byte[] DEFAULT_KEY = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
    public static final String CMD_LOGIN = "mob.login";

    private final String username;
    private final String password;
    private final String serverKey;
    private final String mServerAddress;

    private String mSessionId;
    /**
     * Each refresh resets this to the configured key, and a parsed login reply replaces it with
     * the second coninfo item.
     */
    private byte[] mEncryptKey;
    private String mCompanyName;
    /**
     * A value of -1 here and in the next two fields means not read from a reply; the login
     * callback resets all three before parsing.
     */
    private int mClientCount;
    private int mLicences;
    private int mAccessRights;
    private String mVersion;



    /**
     * Login listener: success arrives through onSuccess, while failures reuse onFailure from
     * OnServerResponseListener with an error code and a message.
     */
    public abstract static class OnAuthenticationListener extends OnServerResponseListener
    {
        public OnAuthenticationListener(LoggingActivity activity)
        {
            super(activity);
        }

        public abstract void onSuccess();
    }

   public static Session getInstance()
   {
       return mInstance;
   }



    /**
     * Construction itself sends the login request, so the caller holds the object before the reply
     * comes; only the listener reports the outcome. InvalidRequestException from building the
     * request propagates out of the constructor.
     */
    public Session(OnAuthenticationListener listener, String address, String username, String password, String serverKey) throws ServerInteraction.InvalidRequestException
    {
        this.mServerAddress = address;
        this.username = username;
        this.password = password;
        this.serverKey = serverKey;
        // Registered before the login is sent, so getInstance already returns this object while
        // the reply is pending and if the login fails.
        mInstance = this;
        refresh(listener);
    }

    public void refresh(OnAuthenticationListener listener) throws ServerInteraction.InvalidRequestException
    {
        // Until the reply supplies a session key, getEncryptKey returns the configured key;
        // getLoginLump derives its own key the same way.
        mEncryptKey = getEncryptionKey();
        ServerInteraction logonServerRequest = new ServerInteraction(new ServerInteraction.ServerRequest(CMD_LOGIN, getLoginLump(username, password))){
            @Override
            public void onResponse(ServerInteraction.ServerResponse response)
            {
                if (response.errorCode == ServerInteraction.ServerResponse.RESPONSE_OK)
                {

                    try
                    {
                        // The reply body is hex text; it is decoded to bytes and passed through
                        // DecryptionUtils.decryptData to get the XML that fillFromXML reads.
                        String data = DecryptionUtils.decryptData(HexDecoder.decode(response.response.toString()));
                        // Cleared so a failed or partial parse does not leave values from an
                        // earlier login in place.
                        mCompanyName = "";
                        mClientCount = -1;
                        mLicences = -1;
                        mVersion = "";
                        mAccessRights = -1;

                        // A false result covers a reply without a data element, a status other
                        // than 1 and any exception inside fillFromXML, and all of these are
                        // reported as a wrong username or password.
                        if (fillFromXML(data) == true)
                        {
                            mInstance = Session.this;
                            listener.onSuccess();
                        }
                        else
                        {
                            listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_WRONG_USERNAME_PASSWORD, "");
                        }
                    }
                    catch (Exception e )
                    {
                        // Exceptions from decoding, decryption or listener.onSuccess itself end up
                        // here.
                        listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_ERROR_OTHER, e.getMessage());
                    }

                }
                else
                {
                    listener.onFailure(response.errorCode, response.response.toString());
                }
            }
        };
        logonServerRequest.start();
    }

    /**
     * Returns true only when the text contains the data element, parses, and the first data
     * element has status "1". coninfo is split on commas into the session id and the key bytes, so
     * "abc,xyz" gives session id abc and the bytes of xyz, in the default charset. Any exception
     * after parsing starts is logged and leaves ret false, such as a coninfo with no comma or a
     * non-numeric clients value. Fields assigned before the exception keep their new values.
     */
    private boolean fillFromXML(String xml)
    {
        boolean ret = false;
        if (xml.contains("<data>"))
        {
            try
            {
                Document doc = XMLUtilities.getDOCFromString(xml);
                Node node = doc.getElementsByTagName("data").item(0);
                String status = XMLUtilities.getValueFromName(node, "status");
                if (status.equals("1"))
                {
                    String conInfo = XMLUtilities.getValueFromName(node, "coninfo");
                    mSessionId = conInfo.split(",")[0];
                    mEncryptKey = conInfo.split(",")[1].getBytes();
                    mCompanyName = XMLUtilities.getValueFromName(node, "companyname");
                    mClientCount = Integer.valueOf(XMLUtilities.getValueFromName(node, "clients"));
                    mLicences = Integer.valueOf(XMLUtilities.getValueFromName(node, "licenses"));
                    mVersion = XMLUtilities.getValueFromName(node, "version");

                    // accessRights is parsed on its own so that a non-numeric value still counts
                    // as a successful login and leaves mAccessRights at -1.
                    try
                    {
                        mAccessRights = Integer.valueOf(XMLUtilities.getValueFromName(node, "accessRights"));
                    }
                    catch (NumberFormatException nfe)
                    {
                        Log.e("Session", "Cannot parse accessRight - is it an old DNA Web Server? message: " + nfe.toString());
                    }

                    ret = true;
                }
            }catch (Exception e)
            {
                Log.e(e);
            }
        }
        return ret;
    }

    /**
     * A null or empty serverKey falls back to DEFAULT_KEY; otherwise the key is the string's bytes
     * in the default charset.
     */
    private byte[] getEncryptionKey()
    {
        if ((serverKey != null) && (serverKey.length() > 0))
            return serverKey.getBytes();
        else
            return DEFAULT_KEY;
    }

    /**
     * Commas in the username are doubled so the single comma added after it marks where the
     * password starts: user "a,b" with password "pw" becomes "a,,b,pw". The lump is then encrypted
     * with getEncryptionKey and hex-encoded for the request.
     */
    private String getLoginLump(String username, String password)
    {
        String lump;
        if (username != null)
        {
            username = username.replaceAll(",", ",,");
        }
        lump = username + "," + password;
        byte[] encLump = DecryptionUtils.encryptData(lump, getEncryptionKey());
        return HexDecoder.encode(encLump);
    }

    public String getServerAddress() { return mServerAddress;}
    public String getSessionId() { return mSessionId;}
    public byte[] getEncryptKey(){ return mEncryptKey;}
    public String getCompanyName() { return mCompanyName;}
    public int getClientCount() {return mClientCount;}
    public int getLicences(){return mLicences;}
    public int getAccessRights(){return mAccessRights;}
    public String getVersion(){return mVersion;}
}
