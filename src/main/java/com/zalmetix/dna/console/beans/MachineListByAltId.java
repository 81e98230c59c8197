/*
 * Runs the alternative-ID search, which uses the same XML format and parsing as the plain machine
 * search but sends its own command and posts to its own view model. The response goes through
 * MachineList.getMachineList, and the machines are posted to MachineAltIdViewModel's LiveData.
 * Parse errors and non-OK responses reach the failure listener.
 */
package com.zalmetix.dna.console.beans;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalmetix.dna.console.utils.ServerInteraction;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MachineListByAltId extends MachineList {

    private static final String CMD_ALTID_SEARCH = "mob.searchByAltID";


    public static class MachineAltIdViewModel extends ViewModel {

        public MutableLiveData<List<Machine>> mMachineLiveData = new MutableLiveData<>();

        /**
         * Private, yet search can call it because both belong to the same outer class.
         */
        private void postData(List<Machine> machines) {
            mMachineLiveData.postValue(machines);
        }
    }

    /**
     * Searches the server
     * @param machineViewModel The view model that we will notify when a result is returned
     * @param listener Notified when the request fails
     * @param altId The scanned alternative ID
     */
    public static void search(final MachineAltIdViewModel machineViewModel, final OnServerResponseListener listener, final String altId) throws ServerInteraction.InvalidRequestException {
        ServerInteraction serverInteraction = new ServerInteraction(
                new ServerInteraction.ServerRequest(CMD_ALTID_SEARCH, altId)
        ) {
            @Override
            public void onResponse(ServerInteraction.ServerResponse response) {
                if(response.errorCode == ServerInteraction.ServerResponse.RESPONSE_OK) {
                    try {
                        // Decoding and parsing are the same as in the plain machine search.
                        MachineList machineList = MachineList.getMachineList(response);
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
}
