/*
 * Runs a background thread that connects to an address-book server over TCP, logs in and downloads
 * a list of groups and devices, reporting progress and errors to two Android Handlers. run() polls
 * a three-stage receiver: recvHeader gathers the 12-byte header into the inner parser's buffer,
 * recvPacket reads the rest of the packet into the same buffer, and recvProc acts on the command
 * and resets for the next header. The exchange runs: server info, then login request, then a
 * result, then a download request, then the address list, with every integer on the wire
 * little-endian. The parser owns the receive buffer and the group and device lists that the lookup
 * methods read; run() creates it and closeNetThrd() drops it. Another thread ends the loop with
 * setQuit(), which waits until closeNetThrd() has set the closed status.
 */
package com.pritefen.a_ramsII;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ThreadNetworkAddressBook extends Thread {

    private final String TAG = "ThreadNetworkAddressBook";

    /**
     * Receives success messages with what NETMSG_ADDRESSBOOK; m_handler_err gets failures, either
     * with what 0 and a code in arg1 (103 send failure, 106 unknown host, 107 connect, end of
     * stream or startup timeout) or with what NETMSG_ADDRESSBOOK for a failed result.
     */
    protected Handler m_handler;
    protected Handler m_handler_err;
    protected String  m_strUserId;
    protected String  m_strUserPw;
    protected String  m_strAddr;
    protected int     m_iPort;
    /**
     * Set by setQuit(), by a failed connect, or when a receive stage returns false; run() checks
     * it once per loop pass.
     */
    protected boolean m_isQuit;

    Socket           m_sock;
    InputStream      m_inputStream;
    OutputStream     m_outputStream;
    DataInputStream  m_recvStrm;
    DataOutputStream m_sendStrm;

    /**
     * Receive stages for run(): HEAD reads the 12-byte header, PACKET reads up to the total size
     * the header gives, PROC acts on the parsed packet, and NONE ends the loop.
     */
    private final int NETSTAGE_NONE   = 0;
    private final int NETSTAGE_HEAD   = 1;
    private final int NETSTAGE_PACKET = 2;
    private final int NETSTAGE_PROC   = 3;

    int m_netStage;
    /**
     * Bytes of the current packet already in the parser buffer, header included; it grows across
     * HEAD and PACKET and returns to 0 only when a packet is done or rejected.
     */
    int m_iRecvedSize;
    int m_iPayloadSize;

    /**
     * Milliseconds, counted from just before connect, within which a download must have produced
     * at least one group; see the check in run().
     */
    private final long  ALIVE_TIME_ADDR = 10000;
    /**
     * Status values: 0x20 unknown host, 0x40 connect failure, 0 after a successful login, and
     * 0x00100000 once closeNetThrd() has closed everything, which setQuit() waits for.
     */
    protected int       m_ConnectStatus  = 0x00000000;

    protected PacketParserAdd m_Parser   = null;

    public ThreadNetworkAddressBook(Handler handler, Handler handler_err, String strAddr, int iPort, String strId, String strPw) {
        m_handler = handler;
        m_handler_err = handler_err;

        m_strUserId = strId;
        m_strUserPw = strPw;

        m_sock       = null;
        m_strAddr    = strAddr;
        m_iPort      = iPort;
        m_inputStream  = null;
        m_outputStream = null;
        m_recvStrm = null;
        m_sendStrm = null;

        // Starting in HEAD makes the first loop pass read a header; the parser itself is created
        // in run(), not here.
        m_netStage     = NETSTAGE_HEAD;
        m_iRecvedSize  = 0;

        m_isQuit = false;
    }

    /**
     * Null before run() creates it and after closeNetThrd() drops it; the lookup methods below
     * assume it is set.
     */
    public PacketParserAdd GetParser()
    {
        return m_Parser;
    }

    /**
     * Returns the list position of the first group whose name equals strGroupName exactly, or 0
     * when none matches, the same value a match on the first group gives. Example: groups
     * [Default, Lobby] and "Lobby" give 1.
     */
    public int GetGroupID(String strGroupName)
    {
        int iID = 0;

        for (int i = 0; i < m_Parser.GetCountGroup(); i++)
        {
            if(0 == strGroupName.compareTo(m_Parser.m_listGroup.get(i).getGroupName()))
            {
                iID = i;
                break;
            }
        }

        return iID;
    }

    /**
     * Every group whose name matches receives the device list of paramGroup; other groups are
     * untouched and nothing is added when no name matches.
     */
    public void UpdateGroupInfo(InfoGroup paramGroup)
    {
        for (int i = 0; i < m_Parser.m_listGroup.size(); i++)
        {
            if(0 == m_Parser.m_listGroup.get(i).getGroupName().compareTo(paramGroup.getGroupName()))
            {
                m_Parser.m_listGroup.get(i).setGroupName(paramGroup.getGroupName());
                m_Parser.m_listGroup.get(i).setDeviceList(paramGroup.getDeviceListCount(), paramGroup.getDeviceList());
            }
        }
    }

    public void UpdateDeviceInfo(InfoDvr paramDvrInfo)
    {
    }

    /**
     * Names are decoded from the parser's receive buffer, not from m_listDevice, with an exact
     * case-sensitive comparison, so the result depends on what that buffer holds.
     */
    public boolean FindDeviceName(String strName)
    {
        boolean bFind = false;

        for (int i = 0; i < m_Parser.GetCountDevice(); i++)
        {
            if (0 == strName.compareTo(m_Parser.GetDeviceName(i)))
            {
                bFind = true;
                break;
            }
        }

        return bFind;
    }

    /**
     * Like FindDeviceName, this reads group names straight from the receive buffer and compares
     * them exactly.
     */
    public boolean FindGroupName(String strName)
    {
        boolean bFind = false;

        for (int i = 0; i < m_Parser.GetCountGroup(); i++)
        {
            if (0 == strName.compareTo(m_Parser.GetGroupName(i)))
            {
                bFind = true;
                break;
            }
        }

        return bFind;
    }

    /**
     * Returns one more than the largest numeric index in m_listDevice: an empty list gives 1, and
     * indices 0, 3, 2 give 4. Since iMax starts at 0 the result is at least 1, and a non-numeric
     * index makes parseInt throw NumberFormatException.
     */
    public int GetEmptyDeviceIndex()
    {
        int iMax = 0;
        int iTmp;
        for (int i = 0; i < m_Parser.m_listDevice.size(); i++)
        {
            iTmp = Integer.parseInt(m_Parser.m_listDevice.get(i).getIndex());
            if (iMax < iTmp)
            {
                iMax = iTmp;
            }
        }

        iMax++;
        return iMax;
    }

    @Override
    public void run() {
        m_iRecvedSize = 0;
        // A fresh parser per run gives empty lists and a zeroed 1 MiB buffer, which must exist
        // before any receive stage reads into it.
        m_Parser = new PacketParserAdd();

        long iTimeStart = 0;

        Log.d(TAG, "AddressBook thread Start" );

        // Returns the time taken just before connect; a failed connect has already set m_isQuit
        // and notified the error handler.
        iTimeStart = tryConnect();  // try to connect to server

        // m_sock is assigned before connect is attempted, so this usually passes even after a
        // failed connect; the m_isQuit set in tryConnect then keeps the loop body from running.
        if (m_sock != null|| m_recvStrm != null) {
            while(m_isQuit == false){

                if (m_netStage == NETSTAGE_NONE) {
                    Log.d(TAG, "run() : isQuit");
                    m_isQuit = true;
                }
                else if (m_netStage == NETSTAGE_HEAD) {
                    if (recvHeader() == false)
                        m_isQuit = true;
                }
                else if (m_netStage == NETSTAGE_PACKET) {
                    if (recvPacket() == false)
                        m_isQuit = true;
                }
                else if (m_netStage == NETSTAGE_PROC) {
                    if (recvProc() == false)
                        m_isQuit = true;
                }

                // Until a download has produced a group, the loop gives up after ALIVE_TIME_ADDR:
                // with a start at 1000 ms and now at 11001 ms, 10001 > 10000, so code 107 goes to
                // the error handler and the loop breaks. After a download GetCountGroup is at
                // least 1 and this check no longer fires.
                long iTimeCur = System.currentTimeMillis();
                if (0 == m_Parser.GetCountGroup()) {
                    if(ALIVE_TIME_ADDR < (iTimeCur - iTimeStart)){
                        Message msg = Message.obtain(m_handler_err, 0, 107, 0);
                        m_handler_err.sendMessage(msg);
                        break;
                    }
                }

                // The 30 ms sleep plus the 30 ms read timeout keep an idle pass short, so a quit
                // request is seen within roughly 60 ms; an interrupt is only printed and does not
                // end the loop.
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, "AddressBook thread quit" );
        // Reached on every exit path, the timeout break included, which is what lets setQuit()
        // return.
        closeNetThrd();
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // Socket Connection
    //
    /////////////////////////////////////////////////////////////////////////////////
    long tryConnect()
    {
        long    iTimeStart = 0;
        try{
            m_sock = new Socket();
            InetSocketAddress inetSockAddr = new InetSocketAddress(m_strAddr, m_iPort);
            // The start time is taken before connect, so time spent connecting (up to 15 s) counts
            // against the 10 s download window in run(); a 4 s connect leaves 6 s.
            iTimeStart = System.currentTimeMillis();
            m_sock.connect(inetSockAddr, 15000);            // try connecting to DVR for 15secs
            m_sock.setSoTimeout(30);                        // reads wait at most one poll

            m_inputStream = m_sock.getInputStream();
            m_outputStream = m_sock.getOutputStream();

            // Only read(byte[], int, int) and write are used on these wrappers; byte order is
            // handled by the helpers below, not by the DataInput methods.
            m_recvStrm = new DataInputStream(m_inputStream);
            m_sendStrm = new DataOutputStream(m_outputStream);
        }catch(UnknownHostException e1){
            // Unknown host gets its own status and code 106; every other I/O failure in connect
            // falls to the next handler with code 107.
            m_ConnectStatus = 0x00000020;
            m_isQuit = true;
            Log.d(TAG, "tryConnect() - exception 1" );
            Message msg = Message.obtain(m_handler_err, 0, 106, 0);
            m_handler_err.sendMessage(msg);
            e1.printStackTrace();
        }catch (IOException e) {
            Log.d(TAG, "tryConnect() - exception 2" );
            Message msg = Message.obtain(m_handler_err, 0, 107, 0);
            m_handler_err.sendMessage(msg);
            m_ConnectStatus = 0x00000040;   // connect fail
            m_isQuit = true;
            e.printStackTrace();
        }

        return iTimeStart;
    }


    /**
     * Closes the wrappers, then the raw streams, then the socket, nulling each so a repeated call
     * skips it. The closed status is set only after every close has succeeded, while the parser is
     * dropped either way, so lookup methods cannot be used afterwards.
     */
    public void closeNetThrd(){
        try{
            if(m_sendStrm != null)
            {
                m_sendStrm.close();
                m_sendStrm = null;
            }
            if(m_recvStrm != null)
            {
                m_recvStrm.close();
                m_recvStrm = null;
            }
            if(m_inputStream != null)
            {
                m_inputStream.close();
                m_inputStream = null;
            }
            if(m_outputStream != null)
            {
                m_outputStream.close();
                m_outputStream = null;
            }
            if(m_sock != null)
            {
                m_sock.close();
                m_sock = null;
            }
            m_ConnectStatus	= 0x00100000;
        }catch(IOException e){
            Log.d(TAG, "closeNetThrd() - exception" );
            e.printStackTrace();
        }

        m_Parser = null;
    }
    /**
     * Called from another thread; it blocks, polling every 100 ms, until closeNetThrd() on this
     * thread sets the closed status, so the thread must have been started and must reach the end
     * of run().
     */
    public void setQuit(){
        Log.d(TAG, "setQuit()" );
        m_isQuit = true;
        while(0x00100000 != m_ConnectStatus){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.d(TAG, "setQuit() - sleep exception" );
                e.printStackTrace();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // Send Message
    //
    /////////////////////////////////////////////////////////////////////////////////
    protected boolean reqConnect() {
        // Without an output stream nothing is sent and true is returned.
        if(m_sendStrm != null){
            try{
                // Login packet, 92 bytes: 12-byte header, user ID as UTF-16LE in bytes 12 to 75,
                // password in bytes 76 to 91; the header's size field holds the full 92, header
                // included.
                byte[] sendBuf = new byte[92];

                // SendHeader
                intToByteArray(sendBuf, 0, PacketParserAdd.PACKET_ADDRESS_BOOK_MARKER);
                intToByteArray(sendBuf, 4, 92);
                intToByteArray(sendBuf, 8, PacketParserAdd.PACKET_ID_REQ_LOGIN_ADDRESS);

                // Send Id and Password
                byte[] abtUserId    = m_strUserId.getBytes("UTF-16LE");
                // The password uses the platform default charset, unlike the UTF-16LE user ID.
                byte[] abtUserPw    = m_strUserPw.getBytes();

                // The ID fits 32 UTF-16 code units and the password 16 bytes; longer values are
                // cut by Math.min, and shorter ones leave zero bytes after them because a new
                // array starts zeroed.
                System.arraycopy(abtUserId, 0, sendBuf,     12, Math.min(abtUserId.length, 76 - 12));
                System.arraycopy(abtUserPw, 0, sendBuf,     76, Math.min(abtUserPw.length, 92 - 76));

                m_sendStrm.write(sendBuf, 0, 92);
            }catch (IOException e) {
                Log.d(TAG, "reqConnect() - exception" );

                Message msg = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }
    /**
     * The download request is a bare 12-byte header with size 12 and no payload; the server
     * answers with an address list packet.
     */
    protected boolean reqDownload() {
        if(m_sendStrm != null){
            try{
                byte[] sendBuf = new byte[12];

                // SendHeader
                intToByteArray(sendBuf, 0, PacketParserAdd.PACKET_ADDRESS_BOOK_MARKER);
                intToByteArray(sendBuf, 4, 12);
                intToByteArray(sendBuf, 8, PacketParserAdd.PACKET_ID_REQ_ADDRESS_DNLOAD);

                m_sendStrm.write(sendBuf, 0, 12);
            }catch (IOException e) {
                Log.d(TAG, "reqConnect() - exception" );

                Message msg = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public boolean SendUpload(){
        return true;
    }
    public void UploadAddress(ArrayList<InfoGroup>  paramGroupInfo, ArrayList<InfoDvr> paramDvrInfo) {

    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // Utility methods
    //
    /////////////////////////////////////////////////////////////////////////////////
    public short byteArrayToShort(byte[] src, int off) {
        int value = (src[off+0] & 0xFF)
                | ((src[off+1] & 0xFF) << 8);
        return (short) value;
    }

    /**
     * Masking each byte with 0xFF stops sign extension before shifting, so 0x5C, 0x00, 0x00, 0x00
     * reads as 92.
     */
    public int byteArrayToInt(byte[] src, int off) {
        int value;
        value = (src[off+0] & 0xFF)
                | ((src[off+1] & 0xFF) << 8)
                | ((src[off+2] & 0xFF) << 16)
                | ((src[off+3] & 0xFF) << 24);
        return value;
    }

    /**
     * Writes the low byte first, the order the readers above expect; 92 becomes 0x5C, 0x00, 0x00,
     * 0x00.
     */
    public void intToByteArray(byte[] dest, int off, int value) {
        dest[off+0] = (byte) (value);
        dest[off+1] = (byte) (value >> 8);
        dest[off+2] = (byte) (value >> 16);
        dest[off+3] = (byte) (value >> 24);
    }

    /**
     * Same low-byte-first order for a 16-bit value.
     */
    public void shortToByteArray(byte[] dest, int off, short value) {
        dest[off+0] = (byte) (value);
        dest[off+1] = (byte) (value >> 8);
    }


    /////////////////////////////////////////////////////////////////////////////////
    //
    // Receive Data
    //
    /////////////////////////////////////////////////////////////////////////////////
    protected boolean recvHeader() {
        // Asks only for what is still missing of the 12-byte header, at offset m_iRecvedSize, so a
        // header split over several TCP reads is assembled across loop passes.
        if(m_Parser.SIZE_HEAD > m_iRecvedSize){
            // receiving header
            try {
                int recvLen = m_recvStrm.read(m_Parser.GetBuffer(), m_iRecvedSize, m_Parser.SIZE_HEAD - m_iRecvedSize);
                // read returns -1 only at end of stream; any count of 0 or more is added.
                if(0 <= recvLen){
                    m_iRecvedSize += recvLen;
                }
                else{
                    // end of stream: the server closed the connection
                    Message msg = Message.obtain(m_handler_err, 0, 107, 0);
                    m_handler_err.sendMessage(msg);
                    return false;
                }
            }
            catch (SocketTimeoutException e) {
                // nothing received within the poll time
            }
            catch (IOException e) {
                // Any other I/O error ends the thread without a handler message; only end of
                // stream reports 107.
                Log.d(TAG, "recvPacket() - exception" );
                e.printStackTrace();
                return false;
            }

            // On a valid header the count stays at 12, so recvPacket appends the payload right
            // after the header in the same buffer. A rejected header drops its 12 bytes and a new
            // header is read from the next bytes in the stream.
            if(m_Parser.SIZE_HEAD == m_iRecvedSize){
                if(m_Parser.ParsingHeader() == true) {
                    m_netStage = NETSTAGE_PACKET;
                }
                else{
                    m_netStage    = NETSTAGE_HEAD;
                    m_iRecvedSize = 0;

                    Log.d(TAG, "Error : recvSize negative" );
                }
            }
        }
        else if(m_Parser.SIZE_HEAD == m_iRecvedSize){
            // Reached when the header is already complete on entry; the same check as above
            // applies.
            if(m_Parser.ParsingHeader() == true) {
                m_netStage = NETSTAGE_PACKET;
            }
            else{
                m_netStage    = NETSTAGE_HEAD;
                m_iRecvedSize = 0;

                Log.d(TAG, "Error : recvSize negative" );
            }
        }
        else{
            // error
            m_netStage = NETSTAGE_HEAD;
            // A count above 12 in this stage is reset to 0 and header reading starts over.
            m_iRecvedSize = 0;

            Log.d(TAG, "Error : recvSize negative" );
        }

        return true;
    }

    /**
     * Reads until m_iRecvedSize reaches the total from the header, which includes the 12 header
     * bytes: a total of 20 means 8 more bytes, landing at offsets 12 to 19.
     */
    protected boolean recvPacket() {
        if(m_Parser.GetSizeTotal() > m_iRecvedSize){
            // receiving packet
            try {
                int recvLen = m_recvStrm.read(m_Parser.GetBuffer(), m_iRecvedSize, m_Parser.GetSizeTotal() - m_iRecvedSize);
                if(0 <= recvLen){
                    m_iRecvedSize += recvLen;
                }
                else{
                    // end of stream: the server closed the connection
                    Message msg = Message.obtain(m_handler_err, 0, 107, 0);
                    m_handler_err.sendMessage(msg);
                    return false;
                }
            }
            catch (SocketTimeoutException e) {
                // nothing received within the poll time
            }
            catch (IOException e) {
                Log.d(TAG, "recvPacket() - exception" );
                e.printStackTrace();
                return false;
            }

            // A completed packet is decoded at once; a decode failure discards it and returns to
            // HEAD without ending the thread.
            if(m_Parser.GetSizeTotal() == m_iRecvedSize){
                if(m_Parser.ParsingData() == true) {
                    m_netStage = NETSTAGE_PROC;
                }
                else{
                    m_netStage    = NETSTAGE_HEAD;
                    m_iRecvedSize = 0;

                    Log.d(TAG, "Error : recvSize negative" );
                }
            }
        }
        else if(m_Parser.GetSizeTotal() == m_iRecvedSize) {
            // A header-only packet (total 12) lands here on its first pass, since the count
            // already equals the total, and is decoded without another read.
            if(m_Parser.ParsingData() == true) {
                m_netStage = NETSTAGE_PROC;
            }
            else{
                m_netStage    = NETSTAGE_HEAD;
                m_iRecvedSize = 0;

                Log.d(TAG, "Error : recvSize negative" );
            }
        }
        else{
            // error
            m_netStage = NETSTAGE_HEAD;
            m_iRecvedSize = 0;

            Log.d(TAG, "Error : recvSize negative" );
        }
        return true;
    }

    /**
     * Acts on the packet just parsed: server info triggers the login request, a successful login
     * result triggers the download request, and an address list only notifies m_handler.
     */
    protected boolean recvProc() {
        boolean bRet = true;

        if(PacketParserAdd.PACKET_ID_RSP_SERVER_INFO == m_Parser.GetCommand()){
            bRet = reqConnect();
        }
        else if(PacketParserAdd.PACKET_ID_RSP_RESULT == m_Parser.GetCommand()){
            // Results carry the request code in arg1 and the result code in arg2; success goes to
            // m_handler, any other code to m_handler_err, both with what NETMSG_ADDRESSBOOK.
            if( m_Parser.GetCodeResult() == PacketParserAdd.ERR_CODE_SUCCESS){

                if(PacketParserAdd.PACKET_ID_REQ_LOGIN_ADDRESS == m_Parser.GetCodeRequest()){
                    bRet = reqDownload();
                    // Login success resets the status to 0 before the download answer arrives.
                    m_ConnectStatus	= 0x00000000;
                }
                else if(PacketParserAdd.PACKET_ID_REQ_ADDRESS_UPLOAD == m_Parser.GetCodeRequest()){
                    Log.d(TAG, "Success\tPACKET_ID_REQ_ADDRESS_UPLOAD " );
                }

                Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_ADDRESSBOOK, m_Parser.GetCodeRequest(), m_Parser.GetCodeResult());
                m_handler.sendMessage(msg);
            }
            else{
                Message msg = Message.obtain(m_handler_err, ManagerNetwork.NETMSG_ADDRESSBOOK, m_Parser.GetCodeRequest(), m_Parser.GetCodeResult());
                m_handler_err.sendMessage(msg);
            }
        }
        else if(PacketParserAdd.PACKET_ID_RSP_DNLOAD_ADDRESS == m_Parser.GetCommand()){
            Log.d(TAG, "PACKET_ID_RSP_DNLOAD_ADDRESS GroupCount = " + m_Parser.GetCountGroup() + " DeviceCount = " + m_Parser.GetCountDevice());

            // The lists were already filled by ParsingData; arg1 holds the download request code
            // so receivers can treat this like a result.
            Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_ADDRESSBOOK, PacketParserAdd.PACKET_ID_REQ_ADDRESS_DNLOAD, 0);
            m_handler.sendMessage(msg);
        }

        // Command and codes are zeroed so no value from this packet is read as part of the next
        // one.
        m_Parser.ClearBuffer();

        // Back to HEAD with a zero count so the next header is read into the start of the buffer.
        m_netStage = NETSTAGE_HEAD;
        m_iRecvedSize = 0;

        // False only when sending a request failed, which ends run().
        return bRet;
    }

    /**
     * Decodes packets held in one receive buffer and keeps the resulting group and device lists;
     * as an inner class it uses the outer byte-order helpers.
     */
    public class PacketParserAdd{
        /////////////////////////////////////////////////////////////////////////
        //
        // Command / Request / Result Code
        //
        /////////////////////////////////////////////////////////////////////////
        static final int PACKET_ID_RSP_SERVER_INFO				= 1;
        static final int PACKET_ID_REQ_LOGIN_ADDRESS			= 2;
        static final int PACKET_ID_RSP_RESULT					= 3;
        static final int PACKET_ID_REQ_CREATE_ID				= 4;
        static final int PACKET_ID_REQ_DELETE_ID				= 5;
        static final int PACKET_ID_REQ_ADDRESS_UPLOAD			= 6;
        static final int PACKET_ID_REQ_ADDRESS_DNLOAD			= 7;
        static final int PACKET_ID_RSP_DNLOAD_ADDRESS			= 8;
        static final int PACKET_ID_REQ_ADD_ADDRESS				= 9;
        static final int PACKET_ID_REQ_DEL_ADDRESS				= 10;
        /////////////////////////////////////////////////////////////////////////
        //
        // Error Code
        //
        /////////////////////////////////////////////////////////////////////////
        static final int ERR_CODE_SUCCESS					= 0;
        static final int ERR_CODE_NOT_EXIST_ID				= 1;
        static final int ERR_CODE_MISS_PASSWORD				= 2;
        static final int ERR_CODE_NOT_LOGIN					= 3;
        static final int ERR_CODE_ALEADY_EXIST_ID			= 4;
        static final int ERR_CODE_FAIL_CREATE_ID			= 5;
        static final int ERR_CODE_FAIL_DELETE_ID			= 6;
        static final int ERR_CODE_FAIL_ADDRESS_UPLOAD		= 7;
        static final int ERR_CODE_FAIL_ADDRESS_ADD			= 8;
        static final int ERR_CODE_FAIL_ADDRESS_DEL			= 9;
        static final int ERR_CODE_FAIL_ALEADY_LOGIN			= 10;
        static final int ERR_CODE_FAIL_ADDRESS_DNLOAD		= 11;
        /////////////////////////////////////////////////////////////////////////
        //
        // Packet Info
        //
        /////////////////////////////////////////////////////////////////////////
        static final int PACKET_ADDRESS_BOOK_MARKER 			= 'A' | 'D' << 8 | 'R' << 16 | 'B' << 24;

        // Address book limits
        static final int ADDBOOK_MAX_GROUP                      = 128;
        static final int ADDBOOK_MAX_DEVICE                     = 255;

        /////////////////////////////////////////////////////////////////////////
        //
        // Member
        //
        /////////////////////////////////////////////////////////////////////////
        private final int SIZE_HEAD             = 12;
        private final int SIZE_RECVBUF          = 1024*1024;

        /**
         * Record sizes in a download packet: group records start at byte 20, and device records
         * follow right after the last group record.
         */
        private final int SIZE_INFOGROUP        = 72;
        private final int SIZE_INFODEVICE       = 208;

        /**
         * Within a 72-byte group record: a 2-byte ID at 0 and a name of up to 64 bytes at 8.
         */
        private final int OFFSET_GROUP_INFO_ID = 0;
        private final int OFFSET_GROUP_INFO_NAME = 8;


        /**
         * Within a 208-byte device record; the four ports and the group ID are 2-byte
         * little-endian values, series and stream mode single bytes.
         */
        private final int OFFSET_DEVICE_INFO_USER      = 0;
        private final int OFFSET_DEVICE_INFO_PW        = 64;
        private final int OFFSET_DEVICE_INFO_URL       = 96;
        private final int OFFSET_DEVICE_INFO_NAME      = 128;
        private final int OFFSET_DEVICE_INFO_PORT1     = 192;
        private final int OFFSET_DEVICE_INFO_PORT2     = 194;
        private final int OFFSET_DEVICE_INFO_PORT3     = 196;
        private final int OFFSET_DEVICE_INFO_PORT4     = 198;
        private final int OFFSET_DEVICE_INFO_GROUPID   = 200;
        private final int OFFSET_DEVICE_INFO_SERIES    = 202;
        private final int OFFSET_DEVICE_INFO_STREAMMODE = 203;
        private final int OFFSET_DEVICE_INFO_ENABLE_CAMERA = 204;




        protected int m_iMarker;
        protected int m_iSizePacketTotal;
        protected int m_iSizePayload;
        protected int m_iCommand;

        protected int m_iProtocolVersion;

        protected int m_iCodeResult;
        protected int m_iCodeRequest;

        protected int m_iCountGroup;
        protected int m_iCountDevice;

        /**
         * Shared with the outer thread, which reads socket data straight into it; ParsingHeader
         * limits the packet size to its length.
         */
        protected byte[] m_abtRecvBuf;
        protected ArrayList<InfoDvr>		m_listDevice;
        protected ArrayList<InfoGroup>		m_listGroup;

        public PacketParserAdd(){
            m_iMarker         = 0;
            m_iSizePacketTotal     = 0;
            m_iSizePayload    = 0;
            m_iCommand        = 0;

            m_iProtocolVersion= 0;

            m_iCodeResult     = 0;
            m_iCodeRequest    = 0;

            m_iCountGroup     = 0;
            m_iCountDevice    = 0;

            m_abtRecvBuf = new byte[SIZE_RECVBUF];

            m_listDevice = new ArrayList<>();
            m_listGroup = new ArrayList<>();
        }

        /**
         * Replaces the receive buffer; ParsingHeader then takes the new length as the packet size
         * limit.
         */
        public void SetBuffer(byte[] pbtRecvBuf){
            m_abtRecvBuf = pbtRecvBuf;
        }

        public byte[] GetBuffer(){
            return m_abtRecvBuf;
        }

        /**
         * Fields are stored even when the header is rejected. A total below 12 or beyond the
         * buffer length is refused so recvPacket never reads past the array; otherwise the result
         * is whether the marker matches.
         */
        public boolean ParsingHeader(){
            m_iMarker             = byteArrayToInt(m_abtRecvBuf, 0);
            m_iSizePacketTotal    = byteArrayToInt(m_abtRecvBuf, 4);
            m_iCommand            = byteArrayToInt(m_abtRecvBuf, 8);

            // Payload excludes the header: a total of 20 gives 8.
            m_iSizePayload        = m_iSizePacketTotal - SIZE_HEAD;

            if (m_iSizePacketTotal < SIZE_HEAD || m_iSizePacketTotal > m_abtRecvBuf.length)
                return false;

            return PACKET_ADDRESS_BOOK_MARKER == m_iMarker;
        }

        /**
         * Decodes the payload for the three response commands; any other command leaves every
         * field as is and still returns true.
         */
        public boolean ParsingData(){

            if (PACKET_ID_RSP_SERVER_INFO == m_iCommand)
            {
                m_iProtocolVersion = byteArrayToInt(m_abtRecvBuf, 12);
                m_iCountGroup = 0;
                m_iCountDevice = 0;
            }
            else if( PACKET_ID_RSP_RESULT == m_iCommand )
            {
                // Result packet: result code at byte 12, the code of the request it answers at
                // byte 16.
                m_iCodeResult = byteArrayToInt(m_abtRecvBuf, 12);
                m_iCodeRequest = byteArrayToInt(m_abtRecvBuf, 16);
            }
            else if( PACKET_ID_RSP_DNLOAD_ADDRESS == m_iCommand )
            {
                // Address list: group count at 12, device count at 16, then group records from
                // byte 20.
                int iCountGroup = byteArrayToInt(m_abtRecvBuf, 12);
                int iCountDevice = byteArrayToInt(m_abtRecvBuf, 16);

                // Counts are checked before any record is read, so a rejected packet leaves the
                // lists unchanged and recvPacket returns to HEAD.
                if (iCountGroup < 0 || iCountGroup > ADDBOOK_MAX_GROUP
                        || iCountDevice < 0 || iCountDevice > ADDBOOK_MAX_DEVICE)
                {
                    return false;
                }

                m_iCountGroup = iCountGroup;
                m_iCountDevice = iCountDevice;

                // With no groups from the server a single Default group is made, so every device
                // can belong to group 0.
                if (0 == m_iCountGroup)
                {
                    InfoGroup grp = new InfoGroup("Default");
                    m_listGroup.add(grp);
                }
                else
                {
                    // Groups are appended to the existing lists, and each list position follows
                    // the record index i, not the ID stored in the record.
                    for (int i = 0; i < m_iCountGroup; i++)
                    {
                        InfoGroup grp = new InfoGroup(GetGroupName(i));
                        m_listGroup.add(grp);
                    }
                }

                short sGroupID;
                // m_iCountGroup is still 0 here when the server sent no groups, so device records
                // are located from byte 20; the increment below has to stay after this loop or
                // every device offset would shift by 72 bytes.
                for (int i = 0; i < m_iCountDevice; i++)
                {
                    sGroupID = GetDeviceGroupID(i);
                    // An invalid group ID ends parsing with false; entries appended before it stay
                    // in the lists.
                    if (sGroupID < 0 || sGroupID >= m_listGroup.size())
                    {
                        return false;
                    }
                    m_listGroup.get(sGroupID).AddDeviceID(i);

                    // Ports and bytes become decimal strings; a port above 32767 comes out
                    // negative, since byteArrayToShort returns a signed value.
                    InfoDvr dvr = new InfoDvr("" + sGroupID, "" + i, GetDeviceName(i), GetDeviceAddress(i), "" + GetDevicePort1(i), "" + GetDevicePort2(i), "" + GetDevicePort3(i), "" + GetDevicePort4(i),
                            GetDeviceUser(i), GetDevicePassword(i), "" + GetDeviceStreamMode(i), "1", "" + GetDeviceSeries(i), "0", "65535", "", "", 0L) ;
                    m_listDevice.add(dvr);
                }

                // Counting the Default group only after the device loop keeps GetCountGroup at
                // least 1, which also stops the startup timeout in run().
                if (0 == m_iCountGroup)
                {
                    m_iCountGroup++;
                }
            }

            return true;
        }

        public int GetSizeTotal(){
            return m_iSizePacketTotal;
        }
        public int GetCommand()
        {
            return m_iCommand;
        }
        public int GetSizePayload(){
            return m_iSizePayload;
        }
        public int GetCodeResult()
        {
            return m_iCodeResult;
        }
        public int GetCodeRequest()
        {
            return m_iCodeRequest;
        }
        public int GetCountGroup()
        {
            return m_iCountGroup;
        }
        public int GetCountDevice()
        {
            return m_iCountDevice;
        }
        /**
         * Reads the 2-byte ID at the start of group record nIdx; record 1 starts at 20 + 72 = 92.
         */
        public short GetGroupID(int nIdx)
        {
            return byteArrayToShort(m_abtRecvBuf, 20 + (nIdx * SIZE_INFOGROUP) + OFFSET_GROUP_INFO_ID);
        }
        /**
         * Scans at most 64 bytes from the name offset for a zero byte and decodes the bytes before
         * it as UTF-8; with no zero in 64 bytes all 64 are used, and an empty name returns "".
         * Group 1's name starts at 20 + 72 + 8 = 100.
         */
        public String GetGroupName(int nIdx)
        {
            int i;
            int nameLen = 0;
            for (i = 0; i < 64; i++)
            {
                if (m_abtRecvBuf[20 + (nIdx * SIZE_INFOGROUP) + OFFSET_GROUP_INFO_NAME + i] == 0)
                    break;
                else
                    nameLen++;
            }

            String tmp = "";
            try{
                if(nameLen > 0)
                    tmp = new String(m_abtRecvBuf, 20+(nIdx * SIZE_INFOGROUP) + OFFSET_GROUP_INFO_NAME, nameLen, "UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            return tmp;
        }


        /**
         * Device records sit after all group records, so their position depends on m_iCountGroup:
         * with 2 groups, device 1 starts at 20 + 144 + 208 = 372. The user field is read like a
         * group name, up to 64 bytes ending at a zero byte.
         */
        public String GetDeviceUser(int nIdx)
        {
            int i;
            int nameLen = 0;
            for (i = 0; i < 64; i++)
            {
                if (m_abtRecvBuf[20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_USER + i] == 0)
                    break;
                else
                    nameLen++;
            }

            String tmp = "";
            try{
                if(nameLen > 0)
                    tmp = new String(m_abtRecvBuf, 20 + m_iCountGroup * SIZE_INFOGROUP +(nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_USER, nameLen, "UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            return tmp;
        }

        /**
         * Same zero-terminated scan as GetDeviceUser, from offset 64 of the record.
         */
        public String GetDevicePassword(int nIdx)
        {
            int i;
            int nameLen = 0;
            for (i = 0; i < 64; i++)
            {
                if (m_abtRecvBuf[20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PW + i] == 0)
                    break;
                else
                    nameLen++;
            }

            String tmp = "";
            try{
                if(nameLen > 0)
                    tmp = new String(m_abtRecvBuf, 20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PW, nameLen, "UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            return tmp;
        }

        /**
         * Same 64-byte zero-terminated UTF-8 read, from offset 96.
         */
        public String GetDeviceAddress(int nIdx)
        {
            int i;
            int nameLen = 0;
            for (i = 0; i < 64; i++)
            {
                if (m_abtRecvBuf[20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_URL + i] == 0)
                    break;
                else
                    nameLen++;
            }

            String tmp = "";
            try{
                if(nameLen > 0)
                    tmp = new String(m_abtRecvBuf, 20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_URL, nameLen, "UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            return tmp;
        }

        /**
         * Same read from offset 128; with 2 groups, device 1's name starts at 372 + 128 = 500.
         */
        public String GetDeviceName(int nIdx)
        {
            int i;
            int nameLen = 0;
            for (i = 0; i < 64; i++)
            {
                if (m_abtRecvBuf[20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_NAME + i] == 0)
                    break;
                else
                    nameLen++;
            }

            String tmp = "";
            try{
                if(nameLen > 0)
                    tmp = new String(m_abtRecvBuf, 20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_NAME, nameLen, "UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            return tmp;
        }

        /**
         * Each port is a signed little-endian short at offsets 192, 194, 196 and 198 of the device
         * record.
         */
        public short GetDevicePort1(int nIdx)
        {
            return byteArrayToShort(m_abtRecvBuf, 20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PORT1);
        }
        public short GetDevicePort2(int nIdx)
        {
            return byteArrayToShort(m_abtRecvBuf, 20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PORT2);
        }
        public short GetDevicePort3(int nIdx)
        {
            return byteArrayToShort(m_abtRecvBuf, 20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PORT3);
        }
        public short GetDevicePort4(int nIdx)
        {
            return byteArrayToShort(m_abtRecvBuf, 20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PORT4);
        }
        /**
         * Group ID at offset 200; ParsingData checks it against the group list before using it.
         */
        public short GetDeviceGroupID(int nIdx)
        {
            return byteArrayToShort(m_abtRecvBuf, 20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_GROUPID);
        }
        public byte GetDeviceSeries(int nIdx)
        {
            return m_abtRecvBuf[20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_SERIES];
        }
        public byte GetDeviceStreamMode(int nIdx)
        {
            return m_abtRecvBuf[20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_STREAMMODE];
        }
        /**
         * The byte is sign-extended into the int, so stored values of 0x80 and above come back
         * negative.
         */
        public int GetDeviceEnableCamera(int nIdx)
        {
            return m_abtRecvBuf[20 + m_iCountGroup * SIZE_INFOGROUP + (nIdx * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_ENABLE_CAMERA];
        }

        /**
         * Protocol version, counts, lists and buffer bytes survive this reset, so the lookup
         * methods still see the downloaded data.
         */
        public void ClearBuffer()
        {
            m_iMarker = 0;
            m_iSizePacketTotal = 0;
            m_iSizePayload = 0;
            m_iCommand = 0;

            m_iCodeResult = 0;
            m_iCodeRequest = 0;
        }
    }
}
