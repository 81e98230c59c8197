/*
 * Holds the machines returned by a server search and parses them from XML. search sends the
 * command with the filter text. When the response is OK, getMachineList hex-decodes and decrypts
 * it and parses the data element and its machines list, and the machines are posted to a view
 * model's LiveData. Parse errors and non-OK responses go to the failure listener. Each Machine
 * carries an ID and a name, reads itself from its own XML element and can be passed in a Parcel.
 */
package com.zalmetix.dna.console.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.utils.DecryptionUtils;
import com.zalmetix.dna.console.utils.HexDecoder;
import com.zalmetix.dna.console.utils.ServerInteraction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Bean object that represents the response to a mob.search and mob.searchByAltID command
 *
 */
public class MachineList extends XmlBean {

    private static final String CMD_SEARCH = "mob.search";


    /**
     * Filled by parse in document order; a new MachineList starts empty.
     */
    public List<Machine> mMachines = new ArrayList<Machine>();

    /**
     * Machine object
     */
    public static class Machine extends XmlBean implements Parcelable {
        public String id;
        public String name;

        public Machine() {

        }

        @Override
        public void log(int level) {

            Log.d("Machine", "ID: " + id);

            Log.d("Machine", "Name: " + name);

        }

        @Override
        public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, null, "machine");

            // Reads the children of machine until its closing tag. Children other than ID and name
            // are skipped whole, so their end tags do not stop the loop.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if(parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                if(parser.getName().equals("ID"))
                {
                    id = readTextFromTag(parser,"ID");
                }

                else if(parser.getName().equals("name"))
                {
                    name = readTextFromTag(parser,"name");
                }
                else
                {
                    skip(parser);
                }
            }
        }


        /**
         * Reads the fields in the order writeToParcel writes them, id then name. Changing one
         * order without the other would swap the two values.
         */
        public Machine(Parcel source) {
            id = source.readString();
            name = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        /**
         * Lets a Parcel rebuild Machine objects and arrays of them through the Parcel constructor.
         */
        public static final Creator<Machine> CREATOR = new Creator<Machine>() {
            public Machine createFromParcel(Parcel source) {
                return new Machine(source);
            }

            public Machine[] newArray(int size) {
                return new Machine[size];
            }
        };

    }

    /**
     * ViewModel that holds the result of the LiveData search
     */
    public static class MachineViewModel extends ViewModel {

        public MutableLiveData<List<Machine>> mMachineLiveData = new MutableLiveData<>();

        public void postData(List<Machine> machines) {
            mMachineLiveData.postValue(machines);
        }
    }

    @Override
    public void log(int level) {

        Log.d("MachineList","Machines");
        // The level is not used for the list's own line; each machine gets one level deeper.
        for(Machine machine : mMachines)
        {
            machine.log(level + 1);
        }
    }

    @Override
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, null, "data");

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if(parser.getName().equals("machines"))
            {
                while (parser.next() != XmlPullParser.END_TAG)
                {
                    if(parser.getEventType() != XmlPullParser.START_TAG)
                        continue;

                    // Elements inside machines other than machine are skipped whole.
                    if(parser.getName().equals("machine"))
                    {
                        Machine machine = new Machine();
                        machine.parse(parser);

                        mMachines.add(machine);
                    }
                    else
                        skip(parser);
                }
            }
            else
                skip(parser);
        }
    }

    /**
     * Searches the server
     * @param machineViewModel The view model that we will notify when a result is returned
     * @param listener Notified when the request fails
     * @param searchText The filter text
     */
    public static void search(final MachineViewModel machineViewModel, final OnServerResponseListener listener, final String searchText) throws ServerInteraction.InvalidRequestException {
        // The request carries only the command and the filter text.
        ServerInteraction serverInteraction = new ServerInteraction(
                new ServerInteraction.ServerRequest(CMD_SEARCH, searchText)
        ) {
            @Override
            public void onResponse(ServerInteraction.ServerResponse response) {
                if(response.errorCode == ServerInteraction.ServerResponse.RESPONSE_OK) {
                    try {
                        MachineList machineList = getMachineList(response);
                        // postValue lets this run on the request's thread; observers get the list
                        // on the main thread.
                        machineViewModel.postData(machineList.mMachines);

                    } catch (XmlPullParserException e) {
                        listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_ERROR_OTHER, e.getMessage());
                    } catch (IOException e) {
                        listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_ERROR_OTHER, e.getMessage());
                    }
                } else {
                    // A non-OK response passes its code and text on for the listener to map to a
                    // message.
                    listener.onFailure(response.errorCode, response.response.toString());
                }
            }
        };
        serverInteraction.start();

    }

    /**
     * Shared with the alternative-ID search: hex decode, decrypt, then parse. Parse and read
     * exceptions go up to the caller, which reports them to the listener.
     */
    protected static MachineList getMachineList(ServerInteraction.ServerResponse response) throws XmlPullParserException, IOException {
        String data = DecryptionUtils.decryptData(HexDecoder.decode(response.response.toString()));
        MachineList machineList = new MachineList();
        machineList.parse(parseXML(data));
        return machineList;
    }
}
