/*
 * Fetches the hardware change history of one device on a machine and parses it from XML into a
 * list of changes. search sends the request with the machine and device IDs. On success the
 * response is hex-decoded, decrypted and parsed from its data element through changes and hardware
 * down to each change element, and the list is posted to a view model's LiveData. Parse errors and
 * non-OK responses go to the failure listener instead. A new instance is built for each response,
 * so changes never pile up across calls.
 */
package com.zalmetix.dna.console.beans;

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

public class CategoryChanges extends XmlBean {

    private static final String CMD_CATEGORY = "mob.hardwareHistoryByDevice";
    /**
     * Filled only by parse, in document order, and handed to the view model as is.
     */
    private ArrayList<MachineDetails.Change> mChanges;

    public CategoryChanges() {
        mChanges = new ArrayList<>();
    }

    @Override
    public void log(int level) {

    }

    @Override
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "data");

        // Each loop runs until the END_TAG that closes its own element and skips text and other
        // events. Unknown children are passed over whole with skip, so their inner end tags do not
        // stop the loop early.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if(parser.getName().equals("changes"))
            {
                while (parser.next() != XmlPullParser.END_TAG)
                {
                    if(parser.getEventType() != XmlPullParser.START_TAG)
                        continue;

                    if(parser.getName().equals("hardware"))
                    {
                        while (parser.next() != XmlPullParser.END_TAG)
                        {
                            if(parser.getEventType() != XmlPullParser.START_TAG)
                                continue;

                            if(parser.getName().equals("change"))
                            {
                                // Each change element is read by MachineDetails.Change.parse,
                                // starting at its start tag.
                                MachineDetails.Change change = new MachineDetails.Change();
                                change.parse(parser);

                                mChanges.add(change);
                            }
                        }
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
     *
     * @param categoryChangesViewModel The view model that we will notify when a result is returned
     * @param listener Notified when the request fails
     * @param machineId The machine whose changes are fetched
     * @param deviceId The hardware category's device ID
     */
    public static void search(final CategoryChangesViewModel categoryChangesViewModel, final OnServerResponseListener listener, final String machineId, final String deviceId) throws ServerInteraction.InvalidRequestException {
        ServerInteraction serverInteraction = new ServerInteraction(
                new ServerInteraction.ServerRequest(CMD_CATEGORY, machineId, deviceId)
        ) {
            @Override
            public void onResponse(ServerInteraction.ServerResponse response) {
                if(response.errorCode == ServerInteraction.ServerResponse.RESPONSE_OK) {
                    try {
                        // The response text is hex-decoded first and then decrypted, which gives
                        // the XML string that parseXML reads.
                        String data = DecryptionUtils.decryptData(HexDecoder.decode(response.response.toString()));
                        CategoryChanges categoryChanges = new CategoryChanges();
                        categoryChanges.parse(parseXML(data));

                        // postValue lets this run on the request's thread, and observers receive
                        // the list on the main thread.
                        categoryChangesViewModel.postData(categoryChanges.mChanges);

                    } catch (XmlPullParserException e) {
                        listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_ERROR_OTHER, e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_ERROR_OTHER, e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // A non-OK response passes its code and text on, so the listener can replace
                    // the text with a message for a known code.
                    listener.onFailure(response.errorCode, response.response.toString());
                }
            }
        };
        serverInteraction.start();

    }


    /**
     * ViewModel to hold all the changes
     */
    public static class CategoryChangesViewModel extends ViewModel {

        /**
         * Observers see each fetched list. postValue may merge posts that arrive in quick
         * succession into the last one.
         */
        public MutableLiveData<List<MachineDetails.Change>> mChangeLiveData = new MutableLiveData<>();

        public void postData(List<MachineDetails.Change> changes) {
            mChangeLiveData.postValue(changes);
        }
    }
}
