/*
 * Fetches the users matching a search string and hands the list to a ViewModel. search sends the
 * request through ServerInteraction. On an OK reply, the hex text is decoded and decrypted, read
 * by a pull parser into a new UserDetails, sorted by user name and posted to
 * UserDetailsViewModel's LiveData; errors go to the listener instead. parse walks a data element
 * and collects only the user entries under users. Each User fills itself from its own element and
 * can move between Android components as a Parcelable.
 */
package com.zalmetix.dna.console.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalmetix.dna.console.utils.DecryptionUtils;
import com.zalmetix.dna.console.utils.HexDecoder;
import com.zalmetix.dna.console.utils.ServerInteraction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserDetails extends XmlBean
{
    private static final String CMD_USER_SEARCH = "mob.userSearch";
    /**
     * Filled by parse in document order; search replaces it with the sorted copy.
     */
    private List<User> mUsers = new ArrayList<>();

    /**
     * Nothing is logged for the list; each User has its own log.
     */
    @Override
    public void log(int level)
    {}

    /**
     * Expects the parser on the data start tag, where parseXML leaves it. Each child is consumed
     * in full by skip or the inner loop, so the first END_TAG seen at this level is the closing
     * data tag, which ends the loop.
     */
    @Override
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "data");
        while (parser.next() != XmlPullParser.END_TAG)
        {
            // Text, whitespace and other non-start events between elements are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            // Only the users tag is read, everything else is skipped
            if (name.equals("users"))
            {
                // This loop ends on the closing users tag, because User.parse returns on its own
                // end tag and skip returns on the matching end tag.
                while (parser.next() != XmlPullParser.END_TAG)
                {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                    {
                        continue;
                    }
                    else if (parser.getName().equals("user"))
                    {
                        User user = new User();
                        user.parse(parser);
                        mUsers.add(user);
                    }
                    else
                    {
                        // Any element inside users other than user is dropped together with its
                        // subtree.
                        skip(parser);
                    }
                }
            }
            else
            {
                skip(parser);
            }
        }
    }

    /**
     * Static, so each call builds a new UserDetails from its reply instead of reusing one. The
     * reply is handled in onResponse and delivered with postValue, so the callback does not need
     * the main thread.
     */
    public static void search(UserDetailsViewModel userDetailsViewModel, OnServerResponseListener listener, String searchString) throws ServerInteraction.InvalidRequestException
    {
        ServerInteraction serverInteraction = new ServerInteraction(new ServerInteraction.ServerRequest(CMD_USER_SEARCH, searchString))
        {
            @Override
            public void onResponse(ServerInteraction.ServerResponse response)
            {
                if (response.errorCode == ServerInteraction.ServerResponse.RESPONSE_OK)
                {
                    try
                    {
                        String data = DecryptionUtils.decryptData(HexDecoder.decode(response.response.toString()));
                        UserDetails userDetails = new UserDetails();
                        // parseXML leaves the parser on the root start tag, which parse then
                        // requires to be data.
                        userDetails.parse(XmlBean.parseXML(data));
                        //Initial search is by username
                        userDetails.mUsers = sort( userDetails.mUsers, User.SORT_USERNAME);
                        // Observers receive the list on the main thread; if several posts happen
                        // before delivery, only the last list arrives.
                        userDetailsViewModel.postData( userDetails.mUsers );
                    }
                    catch (XmlPullParserException e)
                    {
                        listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_ERROR_OTHER, e.getMessage());
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_ERROR_OTHER, e.getMessage());
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A non-OK reply forwards the server's error code and its response text
                    // unchanged.
                    listener.onFailure(response.errorCode, response.response.toString());
                }
            }
        };
        serverInteraction.start();
    }


    /**
     * Insertion sort into a new list that compares getSortField case-insensitively, leaving the
     * input list unchanged. A user goes in before the first entry that compares greater, so equal
     * keys keep their input order. With usernames b, A, a: b goes in first, A goes before b, and a
     * ties with A but is less than b, so the result is A, a, b. The work grows with the square of
     * the list size.
     */
    public static List<User> sort( List<User> list, int sortType)
    {
        List<User> sortedList = new ArrayList<>();
        for (User user: list)
        {
            boolean inserted = false;
            for (int i=0; i<sortedList.size(); i++)
            {
                int diff = user.getSortField(sortType).compareToIgnoreCase(sortedList.get(i).getSortField(sortType));
                if (diff < 0)
                {
                    sortedList.add(i, user);
                    inserted = true;
                    break;
                }
            }
            // Reached when no entry compares greater, including the first user added to an empty
            // list.
            if (inserted == false) sortedList.add(user);
        }
        return sortedList;
    }

    /**
     * One search result, filled by parse from a user element or rebuilt from a Parcel.
     */
    public static class User extends XmlBean implements Parcelable {
        public static final int SORT_USERNAME = 0;
        public static final int SORT_LOGON = 1;

        public String mUserId;
        /**
         * mLogon and mDomain start as "" rather than null, so a user element without them keeps
         * empty strings.
         */
        public String mLogon = "";
        public String mDomain = "";
        public String mUsername;
        public String mLastLogon;
        public String mLastLoggedInPc;
        public String mLastLoggedInPcID;

        public User() {}

        /**
         * Reads in the same order writeToParcel writes: id, logon, domain, username, last logon,
         * PC name, PC id. Changing one order without the other mixes up the fields.
         */
        public User(Parcel in)
        {
            mUserId = in.readString();
            mLogon = in.readString();
            mDomain = in.readString();
            mUsername = in.readString();
            mLastLogon = in.readString();
            mLastLoggedInPc = in.readString();
            mLastLoggedInPcID = in.readString();
        }

        /**
         * Parcelable requires this static CREATOR so Android can rebuild single Users and User
         * arrays from a Parcel.
         */
        public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            public User[] newArray(int size) {
                return new User[size];
            }
        };

        /**
         * Prints each field at the given indent depth; mLogon and mDomain are not printed.
         */
        @Override
        public void log(int level)
        {
            log(level, "mUserId: " + mUserId);
            log(level, "mUsername: " + mUsername);
            log(level, "mLastLogon: " + mLastLogon);
            log(level, "mLastLoggedInPc: " + mLastLoggedInPc);
            log(level, "mLastLoggedInPcID: " + mLastLoggedInPcID);
        }

        /**
         * An unknown sort type and a null field both give "", so such users sort ahead of every
         * non-empty key and tie with each other.
         */
        public String getSortField(int sortType)
        {
            if ( (sortType == SORT_USERNAME) && (mUsername != null) )
            {
                return mUsername;
            }
            else if ((sortType == SORT_LOGON) && (mLogon != null))
            {
                return mLogon;

            }
            else return "";
        }

        /**
         * Expects the parser on a user start tag and stops on its end tag. The direct children
         * userID, userName, logon and domain are read as text. lastLogon is walked by hand: its
         * time child gives mLastLogon, and its pc child gives mLastLoggedInPcID from the ID
         * attribute and mLastLoggedInPc from a nested name element. Every other element at each
         * level is skipped.
         */
        @Override
        public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "user");

            while (parser.next() != XmlPullParser.END_TAG)
            {

                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }
                String name = parser.getName();

                if (name.equals("userID"))
                {
                    mUserId = readTextFromTag(parser, "userID");
                }
                else if (name.equals("userName"))
                {
                    mUsername = readTextFromTag(parser, "userName");
                }
                else if (name.equals("logon"))
                {
                    mLogon = readTextFromTag(parser, "logon");
                }
                else if (name.equals("domain"))
                {
                    mDomain = readTextFromTag(parser, "domain");
                }
                else if (name.equals("lastLogon"))
                {

                    // Each nested loop stops on the end tag of the element it walks, so the outer
                    // loop then goes on with the sibling after lastLogon.
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                        {
                            continue;
                        }
                        name = parser.getName();
                        if (name.equals("time"))
                        {
                            mLastLogon = readTextFromTag(parser, "time");
                        } else if (name.equals("pc"))
                        {
                            // Read before advancing, because attributes are only available while
                            // the parser sits on the pc start tag.
                            mLastLoggedInPcID = parser.getAttributeValue(null, "ID");
                            while (parser.next() != XmlPullParser.END_TAG)
                            {
                                if (parser.getEventType() != XmlPullParser.START_TAG)
                                {
                                    continue;
                                }
                                name = parser.getName();
                                if (name.equals("name"))
                                {
                                    mLastLoggedInPc = readTextFromTag(parser, "name");
                                }
                                else
                                {
                                    skip(parser);
                                }
                            }
                        }
                        else
                        {
                            skip(parser);
                        }
                    }
                }
                else
                {
                    skip(parser);
                }
            }
        }

        /**
         * A null field is written as a null string and comes back as null in User(Parcel).
         */
        @Override
        public void writeToParcel(Parcel destination, int flags)
        {
            destination.writeString(mUserId);
            destination.writeString(mLogon);
            destination.writeString(mDomain);
            destination.writeString(mUsername);
            destination.writeString(mLastLogon);
            destination.writeString(mLastLoggedInPc);
            destination.writeString(mLastLoggedInPcID);

        }

        /**
         * No file descriptors are written, so no special content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Holds the latest search result for the UI; search feeds it through postData.
     */
    public static class UserDetailsViewModel extends ViewModel
    {
        public MutableLiveData<List<User>> mUserLiveData;
        public UserDetailsViewModel()
        {
            mUserLiveData = new MutableLiveData<>();
        }

        /**
         * postValue can be called from any thread, which fits its use inside the ServerInteraction
         * response callback.
         */
        public void postData(List<User> users)
        {
            mUserLiveData.postValue(users);
        }
    }
}
