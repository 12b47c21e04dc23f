package com.melbedex.services.protocol;

/**
 * GetDevice - retrieve netstat Devlink information from host.
 *
 */

public class GetDevice {

    /**
     * Parse the netstat devlinks output of a host into the given arrays
     *
     * @param NumNotAvailable  NumNotAvailable[0] is increased by the number of devices
     *                         whose status is neither ready nor connected.
     * @param errors  receives the error header and text if an error occurs.
     * @return the number of devices, or -1 if an error occurs (see errors).
     */
    public int getList(String hostToDo, short PortIn, String[] Names, String[] DevType, String[] DevNum,
                       String[] LinkName, String[] LinkType, String[] Status,
                       String[] Queue, String[] BytesIn, String[] BytesOut,
                       String[] Address, int[] NumNotAvailable, String[] errors) {
        // String returned by netstat command from host
        StringBuffer pageIn = new StringBuffer();

        if (DoNetstat.getFromHost(hostToDo, PortIn, "Netstat Devlinks", pageIn, errors)) return -1;

        String InString = new String(pageIn);     // transform StringBuffer
        int HowMany = 0;
        int startVar = 0, endVar = 0;
        boolean getOut = false;
        int s = 0;
        int t = 0;
        int notFound = -1;
        String SaveNumber = "", SaveName = "", SaveType = "";

        // convert string to uppercase
        InString = InString.toUpperCase();

        // get devices from string
        while (t < InString.length()) {
            //get DEVNAME - device name
            startVar = InString.indexOf("DEVNAME:", t);
            if (startVar == notFound) {
                t = InString.length();
                getOut = true;
            } else {
                endVar = InString.indexOf(" ", startVar + 9);
                SaveName = InString.substring(startVar + 9, endVar);
                t = endVar;
            } // } if

            //get DEVTYPE - device type
            if (getOut == false) {
                startVar = InString.indexOf("DEVTYPE:", t);
                if (startVar == notFound) {
                    t = InString.length();
                    getOut = true;
                } else {
                    endVar = InString.indexOf(" ", startVar + 9);
                    SaveType = InString.substring(startVar + 9, endVar);
                    t = endVar;
                } // } if
            } // } if

            //get DEVNUM - device number
            if (getOut == false) {
                startVar = InString.indexOf("DEVNUM:", t);
                if (startVar == notFound) {
                    t = InString.length();
                    getOut = true;
                } else {
                    endVar = InString.indexOf("EZZ", startVar + 8);
                    SaveNumber = InString.substring(startVar + 8, endVar);
                    t = endVar;
                } // } if
            } // } if

            //get LNKNAME - Link Name
            if (getOut == false) {
                startVar = InString.indexOf("LNKNAME:", t);
                if (startVar == notFound) {
                    t = InString.length();
                    getOut = true;
                } else {
                    endVar = InString.indexOf(" ", startVar + 9);
                    Names[s] = SaveName;
                    DevType[s] = SaveType;
                    DevNum[s] = SaveNumber;
                    LinkName[s] = InString.substring(startVar + 9, endVar);
                    HowMany++;
                    t = endVar;
                } // } if
            } // } if

            //get LNKTYPE - Link Type
            if (getOut == false) {
                startVar = InString.indexOf("LNKTYPE:", t);
                if (startVar == notFound) {
                    t = InString.length();
                    getOut = true;
                } else {
                    endVar = InString.indexOf(" ", startVar + 9);
                    LinkType[s] = InString.substring(startVar + 9, endVar);
                    t = endVar;
                } // } if
            } // } if

            //get STATUS - status
            if (getOut == false) {
                startVar = InString.indexOf("STATUS:", t);
                if (startVar == notFound) {
                    t = InString.length();
                    getOut = true;
                } else {
                    endVar = InString.indexOf("EZZ", startVar + 8);
                    Status[s] = InString.substring(startVar + 8, endVar);
                    t = endVar;
                } // } if
            } // } if

            // get QUESIZE - queue size
            if (getOut == false) {
                startVar = InString.indexOf("QUESIZE:", t);
                if (startVar == notFound) {
                    t = InString.length();
                    getOut = true;
                } else {
                    endVar = InString.indexOf(" ", startVar + 9);
                    String temp = InString.substring(startVar + 9, endVar);
                    int startEZZ = temp.indexOf("EZZ", 1);
                    if (startEZZ == notFound) {
                        Queue[s] = temp;
                    } else {
                        Queue[s] = temp.substring(0, startEZZ - 1);
                    } // } if
                    t = endVar;
                } // } if
            } // } if

            // get BYTEIN - bytes in
            if (getOut == false) {
                startVar = InString.indexOf("BYTEIN:", t);
                if (startVar == notFound) {
                    // some implementations use BYTESIN instead
                    startVar = InString.indexOf("BYTESIN:", t);
                    if (startVar == notFound) {
                        t = InString.length();
                        getOut = true;
                    } else {
                        endVar = InString.indexOf(" ", startVar + 9);
                        BytesIn[s] = InString.substring(startVar + 9, endVar);
                        t = endVar;
                    } // } if
                } else {
                    endVar = InString.indexOf(" ", startVar + 8);
                    BytesIn[s] = InString.substring(startVar + 8, endVar);
                    t = endVar;
                } // } if
            } // } if


            // get BYTEOUT - bytes out
            if (getOut == false) {
                startVar = InString.indexOf("BYTEOUT:", t);
                if (startVar == notFound) {
                    // some implementations use BYTESOUT instead
                    startVar = InString.indexOf("BYTESOUT:", t);
                    if (startVar == notFound) {
                        t = InString.length();
                        getOut = true;
                    } else {
                        endVar = InString.indexOf("EZZ", startVar + 9);
                        String BOut = InString.substring(startVar + 9, endVar);
                        BytesOut[s] = BOut.substring(0, 11);
                        t = endVar;
                    } // } if
                } else {
                    endVar = InString.indexOf("EZZ", startVar + 9);
                    String BOut = InString.substring(startVar + 9, endVar);
                    BytesOut[s] = BOut.substring(0, 10);
                    t = endVar;
                } // } if
            } // } if

            //get DESTADDR - destination address
            if (getOut == false) {
                startVar = InString.indexOf("DESTADDR:", t);
                if (startVar == notFound) {
                    t = InString.length();
                    getOut = true;
                } else {
                    endVar = InString.indexOf(" ", startVar + 10);
                    Address[s] = InString.substring(startVar + 10, endVar);
                    t = endVar;
                    s = s + 1;
                } // } if
            } // } if

            // determine if not available
            if (s > 0 && getOut == false) {
                String getStatus = Status[s - 1];
                startVar = getStatus.indexOf("READY");
                if (startVar == notFound) {
                    startVar = getStatus.indexOf("CONNECTED");
                    if (startVar == notFound) {
                        NumNotAvailable[0]++;
                    } // } if
                } // } if
            } // } if
        } // } while
        return HowMany;
    } // } getList()

} // } GetDevice class
