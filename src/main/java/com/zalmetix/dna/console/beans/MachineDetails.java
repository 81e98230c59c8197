/*
 * Turns the XML answer to a machine-details request into a tree of beans and passes it to a view
 * model. refresh sends the request, hex-decodes and decrypts the reply, then calls parse on a new
 * MachineDetails, which expects a data root that holds details, changes and alerts sections. Each
 * bean's parse walks its own element and calls parse on the child beans it creates, so a single
 * pull parser is shared and advanced by every level. Every parse must start on its element's start
 * tag and stop on the matching end tag, because the caller's loop ends at the next end tag it
 * meets. Parsed results reach observers through MachineDetailsViewModel.postData, and failures go
 * to the OnServerResponseListener.
 */
package com.zalmetix.dna.console.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.utils.DecryptionUtils;
import com.zalmetix.dna.console.utils.HexDecoder;
import com.zalmetix.dna.console.utils.ServerInteraction;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MachineDetails extends XmlBean
{
    /**
     * Command name that refresh sends together with the machine UID in its ServerRequest.
     */
    private static final String CMD_GETDETAILS = "mob.getdetails";

    /**
     * Filled from the name and department children of an owner element. A field stays null when
     * its child is absent.
     */
    public static class Owner extends XmlBean
    {
        public String name;
        public String department;

        @Override public void log(int level)
        {
            log(level, "Name: "+this.name);
            log(level, "department: "+this.department);
        }

        /**
         * Unknown children are skipped as a whole, so their nested end tags cannot end this loop
         * early. A repeated name or department child overwrites the earlier value.
         */
        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "owner");
            // next() returns the new event type. An END_TAG at this depth means the owner element
            // is finished, so each branch below has to leave the parser on the end tag of the
            // child it handled, or the loop would stop too soon.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                // Whitespace and text between children arrive as TEXT events and are passed over
                // here.
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                // Tag names are matched case-sensitively with equals, so a child named "Name"
                // falls through to skip.
                if (parser.getName().equals("name"))
                    this.name = readTextFromTag(parser, "name");
                else if (parser.getName().equals("department"))
                    this.department = readTextFromTag(parser, "department");
                else
                    skip(parser);
            }
        }
    }

    /**
     * One entry in Storage's list. driveType is not read from the XML: Storage sets it from the
     * element name, with 0 for harddisk, 1 for logicaldisk and 2 for cdrom.
     */
    public static class Drive extends XmlBean
    {
        public int driveType;
        public String drive;
        public String capacity;
        public String freespace;
        public String name;

        public Drive(int driveType)
        {
            this.driveType = driveType;
        }

        @Override public void log(int level)
        {
            log(level, "driveType: "+this.driveType);
            log(level, "drive: "+this.drive);
            log(level, "capacity: "+this.capacity);
            log(level, "freespace: "+this.freespace);
            log(level, "name: "+this.name);
        }

        // The start tag varies with the drive type, so it is not checked here
        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            // No start tag is required here, so the caller must invoke this with the parser
            // exactly on a harddisk, logicaldisk or cdrom start tag. Called anywhere else, it
            // would read children until whatever element encloses the parser closes.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                // capacity and freespace are kept as the text sent, with no units or numbers
                // parsed.
                if (parser.getName().equals("drive"))
                    this.drive = readTextFromTag(parser, "drive");
                else if (parser.getName().equals("capacity"))
                    this.capacity = readTextFromTag(parser, "capacity");
                else if (parser.getName().equals("freespace"))
                    this.freespace = readTextFromTag(parser, "freespace");
                else if (parser.getName().equals("name"))
                    this.name = readTextFromTag(parser, "name");
                else
                    skip(parser);
            }
        }
    }

    /**
     * Holds a flat list of every drive kind in document order, with driveType telling them apart.
     */
    public static class Storage extends XmlBean
    {
        /**
         * parse never clears this list, so a second storage element under the same hardware
         * appends its drives to those of the first.
         */
        public List<Drive> storages = new ArrayList<>();

        /**
         * Prints only the drives, one level deeper than the given level. The Storages heading is
         * printed by Hardware.log.
         */
        @Override public void log(int level)
        {
            for (Drive driveItem : this.storages)
                driveItem.log(level+1);
        }

        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "storage");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                // Each drive kind builds a Drive with its type code and lets it consume the
                // element. For example, a logicaldisk element with a drive child of "C:" gives an
                // entry with driveType 1 and drive "C:".
                if (parser.getName().equals("harddisk"))
                {
                    Drive drive = new Drive(0);
                    drive.parse(parser);
                    this.storages.add(drive);
                }
                else if (parser.getName().equals("logicaldisk"))
                {
                    Drive drive = new Drive(1);
                    drive.parse(parser);
                    this.storages.add(drive);
                }
                else if (parser.getName().equals("cdrom"))
                {
                    Drive drive = new Drive(2);
                    drive.parse(parser);
                    this.storages.add(drive);
                }
                else
                    skip(parser);
            }
        }
    }

    /**
     * Bean for one networkadapter element. Scalar fields are plain text, and the addresses come
     * from a nested ipaddresses wrapper.
     */
    public static class NetworkAdapter extends XmlBean
    {
        public String name;
        public String macaddress;
        public String ipsubnet;
        public String dhcpserver;
        public String defaultipgateway;
        public String dnsserver;
        /**
         * Filled from the ipaddress children of ipaddresses and empty by default, so an adapter
         * without addresses logs only the IpAddresses heading.
         */
        public List<String> ipaddresses = new ArrayList<>();
        public String adapterType;

        @Override public void log(int level)
        {
            log(level, "Name: "+this.name);
            log(level, "macaddress: "+this.macaddress);
            log(level, "ipsubnet: "+this.ipsubnet);
            log(level, "dhcpserver: "+this.dhcpserver);
            log(level, "defaultipgateway: "+this.defaultipgateway);
            log(level, "dnsserver: "+this.dnsserver);
            log(level, "IpAddresses");
            for (String s : this.ipaddresses)
                log(level+1, "IpAddress: "+s);
            log(level, "adapterType: "+this.adapterType);
        }

        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "networkadapter");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("name"))
                    this.name = readTextFromTag(parser, "name");
                else if (parser.getName().equals("macaddress"))
                    this.macaddress = readTextFromTag(parser, "macaddress");
                else if (parser.getName().equals("ipsubnet"))
                    this.ipsubnet = readTextFromTag(parser, "ipsubnet");
                else if (parser.getName().equals("dhcpserver"))
                    this.dhcpserver = readTextFromTag(parser, "dhcpserver");
                else if (parser.getName().equals("defaultipgateway"))
                    this.defaultipgateway = readTextFromTag(parser, "defaultipgateway");
                else if (parser.getName().equals("dnsserver"))
                    this.dnsserver = readTextFromTag(parser, "dnsserver");
                else if (parser.getName().equals("ipaddresses"))
                {
                    // No require is made on the wrapper, because the branch was already chosen by
                    // its name. The loop stops on the ipaddresses end tag, which returns the outer
                    // loop to the adapter's depth. A second ipaddresses element adds to the same
                    // list.
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                        {
                            continue;
                        }

                        // Only ipaddress children are kept. Any other child of the wrapper is
                        // skipped whole.
                        if (parser.getName().equals("ipaddress"))
                            this.ipaddresses.add(readTextFromTag(parser, "ipaddress"));
                        else
                            skip(parser);
                    }
                }
                else if (parser.getName().equals("adaptertype"))
                    this.adapterType = readTextFromTag(parser, "adaptertype");
                else
                    skip(parser);
            }
        }
    }

    /**
     * refreshrate and resolution stay as the text sent. Nothing here converts them to numbers.
     */
    public static class Monitor extends XmlBean
    {
        public String name;
        public String refreshrate;
        public String resolution;

        @Override public void log(int level)
        {
            log(level, "Name: "+this.name);
            log(level, "Refreshrate: "+this.refreshrate);
            log(level, "Resolution: "+this.resolution);
        }

        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "monitor");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("name"))
                    this.name = readTextFromTag(parser, "name");
                else if (parser.getName().equals("refreshrate"))
                    this.refreshrate = readTextFromTag(parser, "refreshrate");
                else if (parser.getName().equals("resolution"))
                    this.resolution = readTextFromTag(parser, "resolution");
                else
                    skip(parser);
            }
        }
    }

    /**
     * ram is held as text exactly as the server wrote it.
     */
    public static class VideoAdapter extends XmlBean
    {
        public String name;
        public String ram;

        @Override public void log(int level)
        {
            log(level, "Name: "+this.name);
            log(level, "Ram: "+this.ram);
        }

        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "videoadapter");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("name"))
                    this.name = readTextFromTag(parser, "name");
                else if (parser.getName().equals("ram"))
                    this.ram = readTextFromTag(parser, "ram");
                else
                    skip(parser);
            }
        }
    }

    /**
     * Collects the processor and system strings, three adapter and monitor lists, and the storage
     * bean from one hardware element.
     */
    public static class Hardware extends XmlBean
    {
        /**
         * Some XML tag names differ from the field names: cpuspeed fills mClockSpeed, osName fills
         * mOS and lastupdate fills mLastUpdated. Renaming a tag means changing the string in
         * parse, not the field.
         */
        public String mProcessor;
        public String mClockSpeed;
        public String mRam;
        public String mManufacturer;
        public String mSystemLanguage;
        public String mModel;
        public String mOS;
        public String mMotherboardManufacturer;
        public String mDepartment;
        public String mLastUpdated;
        public List<VideoAdapter> mVideoAdapters = new ArrayList<>();
        public List<Monitor> mMonitors = new ArrayList<>();
        public List<NetworkAdapter> mNetworkAdapters = new ArrayList<>();
        /**
         * Created up front, unlike the fields of Details, so mStorage is never null even when no
         * storage element arrives. If storage appears twice, both parse calls append to this one
         * list.
         */
        public Storage mStorage = new Storage();

        /**
         * A list with no items still prints its heading, such as Monitors, followed by nothing at
         * the deeper level.
         */
        @Override public void log(int level)
        {
            log(level, "Processor: "+this.mProcessor);
            log(level, "mClockSpeed: "+this.mClockSpeed);
            log(level, "Ram: "+this.mRam);
            log(level, "Manufacturer: "+this.mManufacturer);
            log(level, "Model: "+this.mModel);
            log(level, "SystemLanguage: "+this.mSystemLanguage);
            log(level, "OS: "+this.mOS);
            log(level, "MotherboardManufacturer: "+this.mMotherboardManufacturer);
            log(level, "Department: "+this.mDepartment);
            log(level, "LastUpdated: "+this.mLastUpdated);

            log(level, "VideoAdapters");
            for (VideoAdapter videoAdapterItem : this.mVideoAdapters)
                videoAdapterItem.log(level+1);

            log(level, "Monitors");
            for (Monitor monitorItem : this.mMonitors)
                monitorItem.log(level+1);

            log(level, "NetworkAdapters");
            for (NetworkAdapter networkAdapterItem : this.mNetworkAdapters)
                networkAdapterItem.log(level+1);

            log(level, "Storages");
            this.mStorage.log(level+1);
        }

        /**
         * A scalar tag that appears more than once overwrites its field, so the last occurrence
         * wins.
         */
        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "hardware");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("processor"))
                    this.mProcessor = readTextFromTag(parser, "processor");
                else if (parser.getName().equals("cpuspeed"))
                    this.mClockSpeed = readTextFromTag(parser, "cpuspeed");
                else if (parser.getName().equals("ram"))
                    this.mRam = readTextFromTag(parser, "ram");
                else if (parser.getName().equals("manufacturer"))
                    this.mManufacturer = readTextFromTag(parser, "manufacturer");
                else if (parser.getName().equals("systemLanguage"))
                    this.mSystemLanguage = readTextFromTag(parser, "systemLanguage");
                else if (parser.getName().equals("model"))
                    this.mModel = readTextFromTag(parser, "model");
                else if (parser.getName().equals("osName"))
                    this.mOS = readTextFromTag(parser, "osName");
                else if (parser.getName().equals("motherboardManufacturer"))
                    this.mMotherboardManufacturer = readTextFromTag(parser, "motherboardManufacturer");
                else if (parser.getName().equals("videoadapters"))
                {
                    // Same wrapper pattern as ipaddresses: the loop ends on the videoadapters end
                    // tag. Only videoadapter children become beans, and the new bean's own require
                    // confirms its tag.
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                        {
                            continue;
                        }

                        // The child bean consumes its whole element, ending on its end tag, before
                        // this loop calls next again.
                        if (parser.getName().equals("videoadapter"))
                        {
                            VideoAdapter adapterItem = new VideoAdapter();
                            adapterItem.parse(parser);
                            this.mVideoAdapters.add(adapterItem);
                        }
                        else
                            skip(parser);
                    }
                }
                else if (parser.getName().equals("monitors"))
                {
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                        {
                            continue;
                        }

                        if (parser.getName().equals("monitor"))
                        {
                            Monitor monitorItem = new Monitor();
                            monitorItem.parse(parser);
                            this.mMonitors.add(monitorItem);
                        }
                        else
                            skip(parser);
                    }
                }
                else if (parser.getName().equals("networkadapters"))
                {
                    while (parser.next() != XmlPullParser.END_TAG)
                    {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                        {
                            continue;
                        }

                        if (parser.getName().equals("networkadapter"))
                        {
                            NetworkAdapter networkAdapterItem = new NetworkAdapter();
                            networkAdapterItem.parse(parser);
                            this.mNetworkAdapters.add(networkAdapterItem);
                        }
                        else
                            skip(parser);
                    }
                }
                else if (parser.getName().equals("storage"))
                    this.mStorage.parse(parser);
                else if (parser.getName().equals("department"))
                    this.mDepartment = readTextFromTag(parser, "department");
                else if (parser.getName().equals("lastupdate"))
                    this.mLastUpdated = readTextFromTag(parser, "lastupdate");
                else
                    skip(parser);
            }
        }
    }

    /**
     * log is empty, so programs never appear in the log output.
     */
    public static class Program extends XmlBean
    {
        public String name;
        public String version;
        public String publisher;

        /**
         * name, version and publisher are taken from child elements. A missing child leaves its
         * field null.
         */
        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "program");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("name"))
                    this.name = readTextFromTag(parser, "name");
                else if (parser.getName().equals("version"))
                    this.version = readTextFromTag(parser, "version");
                else if (parser.getName().equals("publisher"))
                    this.publisher = readTextFromTag(parser, "publisher");
                else
                    skip(parser);
            }
        }

        @Override public void log(int level)
        {
        }
    }

    /**
     * Programs are stored in document order and are not sorted or de-duplicated.
     */
    public static class Software extends XmlBean
    {
        public ArrayList<Program> programs = new ArrayList<>();

        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "software");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("program"))
                {
                    Program programItem = new Program();
                    programItem.parse(parser);
                    programs.add(programItem);

                }
                else
                    skip(parser);
            }
        }

        @Override public void log(int level)
        {
        }
    }

    /**
     * All three fields are null until parse runs. parse then ensures that none of them is null.
     */
    public static class Details extends XmlBean
    {
        public Hardware hardware;
        public Software software;
        public Owner owner;

        /**
         * Dereferences hardware and owner, so it must only be called after parse. Software is not
         * printed.
         */
        @Override public void log(int level)
        {
            log(level, "Hardware");
            this.hardware.log(level + 1);
            log(level, "Owner");
            this.owner.log(level + 1);
        }

        /**
         * The fields are replaced, not merged, so a repeated hardware, software or owner element
         * keeps only the last one.
         */
        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "details");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("hardware"))
                {
                    hardware = new Hardware();
                    hardware.parse(parser);
                }
                else if (parser.getName().equals("software"))
                {
                    software = new Software();
                    software.parse(parser);
                }
                else if (parser.getName().equals("owner"))
                {
                    owner = new Owner();
                    owner.parse(parser);
                }
                else
                    skip(parser);
            }

            // Missing sections are filled with empty beans, so callers need no null checks. For
            // example, a details element holding only owner still yields a Hardware with empty
            // lists and a non-null mStorage.
            if (hardware == null)
                hardware = new Hardware();

            if (software == null)
                software = new Software();

            if (owner == null)
                owner = new Owner();
        }
    }

    /**
     * One software change record, read from child elements. It implements Parcelable so it can
     * cross a Parcel, and Comparable for sorting by date and then name.
     */
    public static class Change extends XmlBean implements Parcelable, Comparable<Change>
    {
        public String name;
        public String opID;
        public String reason;
        /**
         * Kept as text. It is only turned into a Date temporarily inside compareTo.
         */
        public String date;
        public String oldValue;
        public String value;

        /**
         * Shared by every Change. When parsing, "M" accepts a one or two digit month, and "HH" is
         * the 0 to 23 hour field. Date strings have to follow this layout for
         * the date ordering to apply at all.
         */
        private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.UK);


        @Override public void log(int level)
        {
            log(level, "Name: "+this.name);
            log(level, "opID: "+this.opID);
            log(level, "reason: "+this.reason);
            log(level, "value: "+this.value);
            log(level, "oldValue: "+this.oldValue);
            log(level, "date: "+this.date);
        }

        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "change");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("name"))
                    this.name = readTextFromTag(parser, "name");
                else if (parser.getName().equals("opID"))
                    this.opID = readTextFromTag(parser, "opID");
                else if (parser.getName().equals("reason"))
                    this.reason = readTextFromTag(parser, "reason");
                else if (parser.getName().equals("date"))
                    this.date = readTextFromTag(parser, "date");
                else if (parser.getName().equals("oldvalue"))
                    this.oldValue = readTextFromTag(parser, "oldvalue");
                else if (parser.getName().equals("value"))
                    this.value = readTextFromTag(parser, "value");
                else
                    skip(parser);
            }
        }

        /**
         * The write order is name, opID, reason, value, oldValue, date, and the private
         * constructor reads in that same order. Parcel strings are positional, so swapping two
         * writes would swap those fields on the receiving side.
         */
        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags)
        {
            dest.writeString(this.name);
            dest.writeString(this.opID);
            dest.writeString(this.reason);
            dest.writeString(this.value);
            dest.writeString(this.oldValue);
            dest.writeString(this.date);
        }

        /**
         * Android looks up this static CREATOR field to rebuild a Change from a Parcel.
         * createFromParcel delegates to the private constructor.
         */
        public static final Creator<Change> CREATOR = new Creator<Change>()
        {
            @Override
            public Change createFromParcel(Parcel in)
            {
                return new Change(in);
            }

            @Override
            public Change[] newArray(int size)
            {
                return new Change[size];
            }
        };

        /**
         * No-arg constructor used by Changes.parseSoftwareChange. All fields stay null until parse
         * fills them.
         */
        public Change() {}

        private Change(@NonNull Parcel in)
        {
            this.name = in.readString();
            this.opID = in.readString();
            this.reason = in.readString();
            this.value = in.readString();
            this.oldValue = in.readString();
            this.date = in.readString();
        }

        /**
         * Returns 0 to declare that the parcelled contents carry no file descriptors.
         */
        @Override
        public int describeContents()
        {
            return 0;
        }

        // Newest change first, then by name
        @Override
        public int compareTo(@NonNull Change other)
        {
            // The same instance compares equal without any date parsing.
            if (this == other)
                return 0;

            // != compares String references, not text. When both fields point to the same String
            // object, the date step is skipped and the names decide the order.
            if (this.date != other.date)
            {
                try
                {
                    Date thisDateTime = DEFAULT_DATE_FORMAT.parse(this.date);
                    Date otherDateTime = DEFAULT_DATE_FORMAT.parse(other.date);

                    // The arguments are reversed so the later date sorts first. If this change is
                    // later than other, otherDateTime.compareTo(thisDateTime) is negative, so this
                    // one comes ahead.
                    int diff = otherDateTime.compareTo(thisDateTime);
                    if (diff != 0)
                        return diff;
                }
                catch(Exception ex)
                {
                    // A date that does not fit DEFAULT_DATE_FORMAT throws here. The error is
                    // logged, and ordering falls through to the name comparison instead of failing
                    // the sort.
                    Log.e(ex);
                }
            }

            // Equal dates, unparseable dates and shared date references are all ordered by name in
            // ascending String order.
            return this.name.compareTo(other.name);
        }
    }

    /**
     * Built from attributes of a change element rather than from child elements.
     */
    public static class HardwareChange extends XmlBean
    {
        public String name;
        public String deviceID;
        /**
         * Held as the attribute text. No count arithmetic is done here.
         */
        public String count;

        @Override public void log(int level)
        {
            log(level, "Name: "+this.name);
            log(level, "deviceID: "+this.deviceID);
            log(level, "count: "+this.count);
        }

        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "change");

            // getAttributeValue with a null namespace returns the plain attribute. An absent
            // attribute leaves its field null.
            this.name = parser.getAttributeValue(null, "name");
            this.deviceID = parser.getAttributeValue(null, "deviceID");
            this.count = parser.getAttributeValue(null, "count");

            // Moves a single event. This lands on the element's end tag only if change is empty,
            // as in <change name=".." deviceID=".." count=".."/>. The caller's loop then resumes
            // past it, so any text or child inside a hardware change would break this
            // precondition.
            parser.next();
        }
    }

    /**
     * Holds software change records and hardware change records, read from two differently shaped
     * sub-trees.
     */
    public static class Changes extends XmlBean
    {
        /**
         * Kept in document order and unsorted. Because Change is Comparable, a caller can sort
         * these newest first.
         */
        public ArrayList<Change> software = new ArrayList<>();
        public ArrayList<HardwareChange> hardware = new ArrayList<>();

        @Override public void log(int level)
        {
            log(level, "Software");
            for (Change swItem : this.software)
                swItem.log(level+1);

            log(level, "Hardware");
            for (HardwareChange hardwareItem : this.hardware)
                hardwareItem.log(level+1);
        }

        /**
         * The expected shape is changes > software > change, and changes > hardware > changes >
         * change. The hardware branch goes one level deeper through a nested changes element.
         */
        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "changes");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                // Passes the field's own list, so every software element found under changes
                // appends to it.
                if (parser.getName().equals("software"))
                    parseSoftwareChange(parser, this.software);
                else if (parser.getName().equals("hardware"))
                    parseHardware(parser);
                else
                    skip(parser);
            }
        }

        /**
         * Only changes children of hardware are read. Several of them would all append to the same
         * hardware list.
         */
        private void parseHardware(@NonNull XmlPullParser parser)
                throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "hardware");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("changes"))
                {
                    parseHardwareChange(parser, this.hardware);
                }
                else
                    skip(parser);
            }
        }

        /**
         * Adds to the list passed in. The child tag name is change, the same as for software, but
         * here each one becomes a HardwareChange that reads attributes.
         */
        private void parseHardwareChange(@NonNull XmlPullParser parser, @NonNull List<HardwareChange> changes)
                throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "changes");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("change"))
                {
                    HardwareChange changeItem = new HardwareChange();
                    changeItem.parse(parser);
                    changes.add(changeItem);
                }
                else
                    skip(parser);
            }
        }

        /**
         * Software change elements have child elements, so each one is handed to Change.parse,
         * which reads until its end tag.
         */
        private void parseSoftwareChange(@NonNull XmlPullParser parser, @NonNull List<Change> changes)
                throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "software");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("change"))
                {
                    Change changeItem = new Change();
                    changeItem.parse(parser);
                    changes.add(changeItem);
                }
                else
                    skip(parser);
            }
        }
    }

    /**
     * Bean for one alert element. All six values are stored as text.
     */
    public static class Alert extends XmlBean
    {
        public String description;
        public String value;
        public String reason;
        /**
         * Kept as text. Unlike Change.date, it is never parsed or compared here.
         */
        public String dateraised;
        public String alerttext;
        public String alertlevel;

        @Override public void log(int level)
        {
            log(level, "Description: "+this.description);
            log(level, "Value: "+this.value);
            log(level, "Reason: "+this.reason);
            log(level, "Date: "+this.dateraised);
            log(level, "Alert: "+this.alerttext);
            log(level, "Level: "+this.alertlevel);
        }

        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "alert");

            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("description"))
                    this.description = readTextFromTag(parser, "description");
                else if (parser.getName().equals("value"))
                    this.value = readTextFromTag(parser, "value");
                else if (parser.getName().equals("reason"))
                    this.reason = readTextFromTag(parser, "reason");
                else if (parser.getName().equals("dateraised"))
                    this.dateraised = readTextFromTag(parser, "dateraised");
                else if (parser.getName().equals("alerttext"))
                    this.alerttext = readTextFromTag(parser, "alerttext");
                else if (parser.getName().equals("alertlevel"))
                    this.alertlevel = readTextFromTag(parser, "alertlevel");
                else
                    skip(parser);
            }
        }
    }

    /**
     * Alerts are kept in document order. log prints each one a level deeper under an alerts
     * heading.
     */
    public static class Alerts extends XmlBean
    {
        public List<Alert> alerts = new ArrayList<>();

        @Override public void log(int level)
        {
            log(level, "alerts");
            for (Alert alertItem: this.alerts)
                alertItem.log(level+1);
        }

        /**
         * Requires an alerts start tag and turns each alert child into an Alert bean. Other
         * children are skipped whole.
         */
        @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
        {
            parser.require(XmlPullParser.START_TAG, null, "alerts");

            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if (parser.getName().equals("alert"))
                {
                    Alert alertItem = new Alert();
                    alertItem.parse(parser);
                    this.alerts.add(alertItem);
                }
                else
                    skip(parser);
            }
        }
    }

    /**
     * Holds the last parsed result for UI observers. As a ViewModel it outlives configuration
     * changes of the screen that owns it.
     */
    public static class MachineDetailsViewModel extends ViewModel
    {
        public MutableLiveData<Boolean> dataFetched = new MutableLiveData<>();
        public MutableLiveData<Details> details = new MutableLiveData<>();
        public MutableLiveData<Changes> changes = new MutableLiveData<>();
        public MutableLiveData<Alerts> alerts = new MutableLiveData<>();

        /**
         * postValue is the LiveData setter that may be called from any thread. Values are
         * delivered on the main thread, and when several posts happen before delivery, observers
         * see only the latest value.
         */
        public void postData(@NonNull MachineDetails md)
        {
            // Set to true on every call, so it signals that a parse succeeded. Failures never
            // reach this method.
            this.dataFetched.postValue(true);
            this.details.postValue(md.details);
            this.changes.postValue(md.changes);
            this.alerts.postValue(md.alerts);
        }
    }

    /**
     * Created up front and filled in place by parse. A section missing from the response stays an
     * empty bean rather than null.
     */
    public Details details = new Details();
    public Changes changes = new Changes();
    public Alerts alerts = new Alerts();

    /**
     * Prints details and changes only. Alerts are not logged.
     */
    @Override public void log(int level)
    {
        log(level, "Details");
        this.details.log(level + 1);
        log(level, "Changes");
        this.changes.log(level + 1);
    }

    /**
     * The root element must be data. Otherwise require throws XmlPullParserException, which
     * refresh reports to the listener as a failure.
     */
    @Override public void parse(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "data");
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }

            if (parser.getName().equals("details"))
            {
                this.details.parse(parser);
            }
            else if (parser.getName().equals("changes"))
            {
                this.changes.parse(parser);
            }
            else if (parser.getName().equals("alerts"))
            {
                this.alerts.parse(parser);
            }
            else
                skip(parser);
        }
    }

    /**
     * Results arrive asynchronously through the callback, not as a return value. On success the
     * view model receives the data, and on any error the listener is told. InvalidRequestException
     * comes from building the ServerInteraction before start is called.
     */
    public static void refresh(@NonNull final MachineDetailsViewModel machineDetailsViewModel, @NonNull final OnServerResponseListener listener, @NonNull String machineUID) throws ServerInteraction.InvalidRequestException
    {
        new ServerInteraction(new ServerInteraction.ServerRequest(MachineDetails.CMD_GETDETAILS, machineUID))
        {
            @Override
            public void onResponse(@NonNull ServerInteraction.ServerResponse serverResponse)
            {
                // For a non-OK response, the server's own error code and response text are passed
                // on unchanged.
                if (serverResponse.errorCode == ServerInteraction.ServerResponse.RESPONSE_OK)
                {
                    // The response body is hex text. It is decoded to bytes first and then
                    // decrypted into the XML string, and that order is required.
                    String strXml = DecryptionUtils.decryptData(HexDecoder.decode(serverResponse.response.toString()));

                    try
                    {
                        // A fresh MachineDetails is built each time, so nothing from an earlier
                        // refresh carries over into the posted data.
                        XmlPullParser parser = XmlBean.parseXML(strXml);
                        MachineDetails machineDetailsItem = new MachineDetails();
                        machineDetailsItem.parse(parser);
                        // Success is reported only through the view model. The listener is not
                        // called on this path.
                        machineDetailsViewModel.postData(machineDetailsItem);
                    }
                    catch (XmlPullParserException ex)
                    {
                        // Malformed XML and read errors are both reported as RESPONSE_ERROR_OTHER,
                        // with the exception message as the text.
                        listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_ERROR_OTHER, ex.getMessage());
                    }
                    catch (IOException ex)
                    {
                        listener.onFailure(ServerInteraction.ServerResponse.RESPONSE_ERROR_OTHER, ex.getMessage());
                    }
                }
                else
                    listener.onFailure(serverResponse.errorCode, serverResponse.response.toString());
            }
        }.start();
    }
}
