/*
 * Runs one address-book exchange with a server over a TCP socket on a background thread. Depending
 * on the mode, it sends a login query, a download request, or an upload of the local group and
 * device tables, then reads one reply. Requests are little-endian byte packets built in memory.
 * The reply is read in two steps into the inner parser's receive buffer: first a fixed 84-byte
 * header, then the rest up to the total size the header gives. The inner parser decodes the reply
 * into its group and device lists. The upload path merges into those same lists and then encodes
 * them. Success is posted to one Handler and failures to another. setQuit blocks until
 * closeNetThrd has closed the connection.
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
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ThreadNetworkAddressBookNew extends Thread{

    private final String TAG = "NetworkAddressBook";

    /**
     * States of the receive loop in runAddress. HEAD collects the header, PACKET collects the rest
     * of the reply, and PROC acts on the parsed reply. NONE ends the loop.
     */
    private final int NETSTAGE_NONE = 0;
    private final int NETSTAGE_HEAD = 1;
    private final int NETSTAGE_PACKET = 2;
    private final int NETSTAGE_PROC = 3;

    /**
     * Socket read timeout in milliseconds. A read that waits longer than 10 s throws an
     * IOException, which makes recvHeader or recvPacket return false and ends the loop.
     */
    private final long ALIVE_TIME_ADDR = 10000;

    /**
     * The mode is chosen in StartAddressBook. runAddress uses it to pick the request to send, and
     * as arg1 of the success message.
     */
    static final int ADDRESSBOOK_MODE_LOGIN = 0;
    static final int ADDRESSBOOK_MODE_DOWN = 1;
    static final int ADDRESSBOOK_MODE_UP = 2;

    /**
     * m_handler receives only success messages, with what set to NETMSG_ADDRESSBOOK. m_handler_err
     * receives failures: what 0 with arg1 103, 106 or 107 for socket problems, or what
     * NETMSG_ADDRESSBOOK with a parser error code in arg2.
     */
    protected Handler m_handler;
    protected Handler m_handler_err;
    protected String m_strUserId;
    protected String m_strUserPw;
    protected String m_strAddr;
    protected int m_iPort;
    /**
     * Volatile so that a setQuit call from another thread is seen by the loop in runAddress.
     */
    protected volatile boolean m_isQuit;
    protected int m_iAddressMode;

    /**
     * The parser owns the receive buffer and the group and device lists, which the download, merge
     * and upload paths all share.
     */
    protected PacketParserAdd m_Parser;

    Socket m_sock;
    InputStream m_inputStream;
    OutputStream m_outputStream;
    DataInputStream m_recvStrm;
    DataOutputStream m_sendStrm;

    /**
     * m_iRecvedSize counts the reply bytes held in the buffer from offset 0. It runs across the
     * header and the body, so the body lands right after the 84 header bytes.
     */
    int m_netStage;
    int m_iRecvedSize;

    /**
     * Set to 0 at start and after a good login, to 32 or 64 after a failed connect, and to
     * 0x00100000 once closeNetThrd finishes. setQuit waits for that last value.
     */
    protected int m_ConnectStatus = 0;

    /**
     * Only stores the endpoint, the credentials and the handlers. No socket is opened until
     * StartAddressBook runs.
     */
    public ThreadNetworkAddressBookNew (Handler handler, Handler handler_err, String strAddr, int iPort, String strUserId, String strUserPw) {
        m_Parser = null;
        m_handler = handler;
        m_handler_err = handler_err;
        m_strUserId = strUserId;
        m_strUserPw = strUserPw;
        m_sock = null;
        m_strAddr = strAddr;
        m_iPort = iPort;
        m_inputStream = null;
        m_outputStream = null;
        m_recvStrm = null;
        m_sendStrm = null;
        m_netStage = NETSTAGE_HEAD;
        m_iRecvedSize = 0;
        m_isQuit = false;
        m_iAddressMode = ADDRESSBOOK_MODE_LOGIN;

        m_Parser = new PacketParserAdd();
    }

    /**
     * Runs runAddress on a new anonymous Thread rather than through this Thread's own run method.
     * Each call opens a fresh connection for the given mode.
     */
    public void StartAddressBook( int iAddressMode)
    {
        m_iAddressMode = iAddressMode;
        if( isAlive() )
            setQuit();

        // An earlier session, a failed connect or setQuit leaves m_isQuit true. Without this
        // reset, the loop in runAddress would exit before reading anything.
        m_isQuit = false;
        final Thread thrd = new Thread(){
            @Override
            public void run() {
                runAddress();
            }
        };
        thrd.start();

    }

    public PacketParserAdd GetParser()
    {
        return m_Parser;
    }

    /**
     * Returns the position of the group whose device list holds iDeviceID, or 0 if no group holds
     * it. The break leaves only the inner loop, so a later group holding the same id wins.
     * Example: with groups [{1,2},{5}], id 5 gives 1 and id 9 gives 0.
     */
    public int GetGroupIDFromDeviceID( ArrayList<InfoGroup> listGroup, int iDeviceID)
    {
        int iRet = 0;
        for( int iLoop = 0; iLoop < listGroup.size(); iLoop ++){
            for( int iLoop2 = 0; iLoop2 < listGroup.get(iLoop).getDeviceListCount(); iLoop2 ++){
                if( iDeviceID == listGroup.get(iLoop).getDeviceList()[iLoop2])
                {
                    iRet = iLoop;
                    break;
                }
            }
        }
        return iRet;
    }

    /**
     * Matches groups by exact name through compareTo. It replaces the device list of every
     * matching group, and writes back the same name.
     */
    public void UpdateGroupInfo( InfoGroup infoGroup)
    {
        for( int iLoop = 0; iLoop < m_Parser.m_listGroup.size(); iLoop ++){
            if( 0 == m_Parser.m_listGroup.get(iLoop).getGroupName().compareTo(infoGroup.getGroupName()))
            {
                m_Parser.m_listGroup.get(iLoop).setGroupName(infoGroup.getGroupName());
                m_Parser.m_listGroup.get(iLoop).setDeviceList(infoGroup.getDeviceListCount(), infoGroup.getDeviceList());
            }
        }
    }

    /**
     * Updates the first device whose name equals the given one, then stops. It copies address,
     * ports, credentials, types, camera mask and MAC, but leaves the group id, index, push flag
     * and update time as they were.
     */
    public void UpdateDeviceInfo(InfoDvr infoDevice)
    {
        for( int iLoop = 0; iLoop < m_Parser.m_listDevice.size(); iLoop ++){
            if( 0 == m_Parser.m_listDevice.get(iLoop).getName().compareTo(infoDevice.getName()))
            {
                m_Parser.m_listDevice.get(iLoop).setAddr(infoDevice.getAddr());
                m_Parser.m_listDevice.get(iLoop).setPort1(infoDevice.getPort1());
                m_Parser.m_listDevice.get(iLoop).setPort2(infoDevice.getPort2());
                m_Parser.m_listDevice.get(iLoop).setPort3(infoDevice.getPort3());
                m_Parser.m_listDevice.get(iLoop).setPort4(infoDevice.getPort4());
                m_Parser.m_listDevice.get(iLoop).setId(infoDevice.getId());
                m_Parser.m_listDevice.get(iLoop).setPasswd(infoDevice.getPasswd());
                m_Parser.m_listDevice.get(iLoop).setStrmMode(infoDevice.getStrmMode());
                m_Parser.m_listDevice.get(iLoop).setDintlType(infoDevice.getDintlType());
                m_Parser.m_listDevice.get(iLoop).setDvrType(infoDevice.getDvrType());
                m_Parser.m_listDevice.get(iLoop).setDdnsType(infoDevice.getDdnsType());
                m_Parser.m_listDevice.get(iLoop).setEnableCamera(infoDevice.getEnableCamera());
                m_Parser.m_listDevice.get(iLoop).setAddrMac(infoDevice.getAddrMac());
                break;
            }
        }
    }

    /**
     * Scans the first GetCountDevice entries. The counter and the list size therefore have to stay
     * in step, which is why UploadAddress raises both together.
     */
    public boolean FindDeviceName( String strDeviceName)
    {
        boolean bRet = false ;
        for( int iLoop = 0; iLoop < m_Parser.GetCountDevice(); iLoop ++){
            if( 0 == strDeviceName.compareTo(m_Parser.GetDeviceName(iLoop)))
            {
                bRet = true;
                break;
            }
        }
        return bRet;
    }
    public boolean FindGroupName( String strGroupName)
    {
        boolean bRet = false ;
        for( int iLoop = 0; iLoop < m_Parser.GetCountGroup(); iLoop ++){
            if( 0 == strGroupName.compareTo(m_Parser.GetGroupName(iLoop)))
            {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    /**
     * Returns one more than the highest numeric index in the device list. Example: indexes "0",
     * "3", "1" give 4, and an empty list gives 1. An index that is not a number makes parseInt
     * throw NumberFormatException.
     */
    public int GetEmptyDeviceIndex()
    {
        int iRet = 0;
        for( int iLoop = 0; iLoop < m_Parser.m_listDevice.size(); iLoop ++){
            if( iRet < Integer.parseInt(m_Parser.m_listDevice.get(iLoop).getIndex()))
            {
                iRet = Integer.parseInt(m_Parser.m_listDevice.get(iLoop).getIndex());
            }
        }
        return iRet+1;
    }

    /**
     * Merges the caller's lists into the parser's lists before SendUpload encodes them. Entries
     * are matched by name. Matches are updated in place, and new names are appended until the
     * protocol caps are reached.
     */
    public void UploadAddress(ArrayList<InfoGroup> listGroup, ArrayList<InfoDvr> listDevice)
    {
        for( int iLoop = 0; iLoop < listGroup.size(); iLoop ++)
        {
            if( true == FindGroupName( listGroup.get(iLoop).getGroupName()))
            {
                UpdateGroupInfo( listGroup.get(iLoop));
            }
            else
            {
                // The group table on the wire has 128 fixed slots. Groups beyond that are dropped
                // without notice.
                if( PacketParserAdd.ADDBOOK_MAX_GROUP > m_Parser.m_listGroup.size())
                {
                    InfoGroup infoGroup = new InfoGroup( listGroup.get(iLoop).getGroupName());
                    infoGroup.setDeviceList( listGroup.get(iLoop).getDeviceListCount(), listGroup.get(iLoop).getDeviceList());
                    m_Parser.m_listGroup.add( infoGroup);
                    m_Parser.m_iCountGroup++;
                }
            }
        }

        for( int iLoop = 0; iLoop < listDevice.size(); iLoop ++)
        {
            // Devices with an empty name are skipped. Empty names are never matched or appended.
            if( listDevice.get(iLoop).getName().length() > 0) {

                if (true == FindDeviceName(listDevice.get(iLoop).getName())) {
                    UpdateDeviceInfo(listDevice.get(iLoop));
                } else {
                    // Beyond 1024 devices, new entries are dropped without notice.
                    if (PacketParserAdd.ADDBOOK_MAX_DEVICE > m_Parser.m_listDevice.size()) {
                        // The new device gets the next free index. Its group id is the group whose
                        // device list already contains that index, or 0 if none does.
                        int iNewIndex = GetEmptyDeviceIndex();
                        InfoDvr infoDevice = new InfoDvr(
                                Integer.toString(GetGroupIDFromDeviceID(m_Parser.m_listGroup, iNewIndex)),
                                Integer.toString(iNewIndex),
                                listDevice.get(iLoop).getName(),
                                listDevice.get(iLoop).getAddr(),
                                listDevice.get(iLoop).getPort1(),
                                listDevice.get(iLoop).getPort2(),
                                listDevice.get(iLoop).getPort3(),
                                listDevice.get(iLoop).getPort4(),
                                listDevice.get(iLoop).getId(),
                                listDevice.get(iLoop).getPasswd(),
                                listDevice.get(iLoop).getStrmMode(),
                                listDevice.get(iLoop).getDintlType(),
                                listDevice.get(iLoop).getDvrType(),
                                listDevice.get(iLoop).getDdnsType(),
                                listDevice.get(iLoop).getEnableCamera(),
                                listDevice.get(iLoop).getAddrMac(),
                                listDevice.get(iLoop).getEnablePushAlarm(),
                                0);
                        m_Parser.m_listDevice.add(infoDevice);
                        m_Parser.m_iCountDevice++;
                    }
                }
            }
        }
    }

    /**
     * Encodes the whole address book and writes it in one call. The packet is a 120-byte head, a
     * block of 128 group slots of 64 bytes each, and one 256-byte record per device. An
     * IOException is reported with arg1 103 and makes the method return false.
     */
    public boolean SendUpload()
    {
        boolean bRet = false;
        if( null != m_sendStrm)
        {
            try {

                // 120 byte header and login info, then the group table, then the device entries
                int iTotalLength = 120 + (m_Parser.SIZE_INFOGROUP * PacketParserAdd.ADDBOOK_MAX_GROUP)
                        + (m_Parser.SIZE_INFODEVICE * m_Parser.GetCountDevice());

                // Example size: with 3 devices the buffer is 120 + 128*64 + 3*256 = 120 + 8192 +
                // 768 = 9080 bytes. Every byte not written below stays zero.
                byte alTemp[] = new byte[iTotalLength];

                // The first 16 bytes hold the marker, the request id, the total length and the DB
                // group, each as a 4-byte little-endian int.
                intToByteArray( alTemp, 0, PacketParserAdd.PACKET_ADDRESS_BOOK_MARKER);
                intToByteArray( alTemp, 4, PacketParserAdd.PACKET_ID_REQ_DB_UPDATE);
                intToByteArray( alTemp, 8, iTotalLength);
                intToByteArray( alTemp, 12, PacketParserAdd.DB_GROUP_0);
                byte [] strSza = m_strUserId.getBytes("UTF-8");
                // The user id occupies bytes 16 to 79 and is cut to 64 bytes.
                System.arraycopy( strSza, 0, alTemp, 16, Math.min(strSza.length, m_Parser.SIZE_KEY_VALUE));

                intToByteArray( alTemp, 80, PacketParserAdd.DB_PARAM_DATA_SET);
                intToByteArray( alTemp, 84, PacketParserAdd.ERR_CODE_SUCCESS);

                strSza = m_strUserPw.getBytes("UTF-8");
                System.arraycopy( strSza, 0, alTemp, 88, strSza.length);

                // Byte 105 carries only the low byte of the group count. Bytes 106 and 107 carry
                // the device count as a 16-bit little-endian value.
                alTemp[104] = 0;
                alTemp[105] = (byte)m_Parser.GetCountGroup();
                shortToByteArray( alTemp, 106, m_Parser.GetCountDevice());

                intToByteArray( alTemp, 108, 0);
                intToByteArray( alTemp, 112, 0);
                intToByteArray( alTemp, 116, 0);

                for (int Loop2=0; Loop2<112; Loop2++)
                {
                    // the password bytes stay out of the log
                    if (Loop2 >= 88 && Loop2 < 104)
                        continue;
                    Log.d( TAG, "SendUpload " + Integer.toString(Loop2) + " =  " + Integer.toString(alTemp[Loop2]));
                }

                // Each group name is written as UTF-16LE at the start of its 64-byte slot. Unused
                // slots stay zero.
                for( int iLoop = 0; iLoop < m_Parser.GetCountGroup(); iLoop ++)
                {
                    strSza = m_Parser.m_listGroup.get(iLoop).getGroupName().getBytes("UTF-16LE");
                    System.arraycopy( strSza, 0, alTemp, 120 + iLoop*m_Parser.SIZE_INFOGROUP + 0 , strSza.length);
                }

                for( int iLoop = 0; iLoop < m_Parser.m_listDevice.size(); iLoop ++)
                {
                    // The group id is looked up by the device's position in the list, matching how
                    // ParsingData fills the group device lists with positions.
                    byte bGroupID = (byte) GetGroupIDFromDeviceID( m_Parser.m_listGroup, iLoop);
                    int iOffset = 120 + (m_Parser.SIZE_INFOGROUP * PacketParserAdd.ADDBOOK_MAX_GROUP)
                            + (m_Parser.SIZE_INFODEVICE * iLoop);
                    // Each device record starts with the marker byte 0xDD, then the group id, the
                    // series and the stream mode, one byte each.
                    alTemp[iOffset + m_Parser.OFFSET_DEVICE_INFO_MARKER] = (byte) 0xDD;
                    alTemp[iOffset + m_Parser.OFFSET_DEVICE_INFO_GROUPID] = bGroupID;
                    // Series and stream mode are stored as strings and parsed here. A value that
                    // is not a number, or is outside -128 to 127, throws NumberFormatException.
                    // That exception is not caught by the IOException handler below.
                    alTemp[iOffset + m_Parser.OFFSET_DEVICE_INFO_SERIES] = Byte.parseByte(m_Parser.m_listDevice.get(iLoop).getDvrType());
                    alTemp[iOffset + m_Parser.OFFSET_DEVICE_INFO_STREAMMODE] = Byte.parseByte(m_Parser.m_listDevice.get(iLoop).getStrmMode());
                    strSza = m_Parser.m_listDevice.get(iLoop).getName().getBytes("UTF-16LE");
                    System.arraycopy( strSza, 0, alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_NAME + 0 , strSza.length);

                    // Address, user and password are written as UTF-8 into their fields. The name
                    // above is written as UTF-16LE.
                    strSza = m_Parser.m_listDevice.get(iLoop).getAddr().getBytes("UTF-8");
                    System.arraycopy( strSza, 0, alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_URL + 0 , strSza.length);

                    strSza = m_Parser.m_listDevice.get(iLoop).getId().getBytes("UTF-8");
                    System.arraycopy( strSza, 0, alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_USER + 0 , strSza.length);

                    strSza = m_Parser.m_listDevice.get(iLoop).getPasswd().getBytes("UTF-8");
                    System.arraycopy( strSza, 0, alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_PW + 0 , strSza.length);

                    // Port 1 is always parsed, so it must hold a number. Ports 2 to 4 are written
                    // only when non-empty, and otherwise stay zero.
                    shortToByteArray( alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_PORT1,
                            Integer.parseInt(m_Parser.m_listDevice.get(iLoop).getPort1()));
                    if( m_Parser.m_listDevice.get(iLoop).getPort2().length() > 0)
                        shortToByteArray( alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_PORT2,
                                Integer.parseInt(m_Parser.m_listDevice.get(iLoop).getPort2()));
                    if( m_Parser.m_listDevice.get(iLoop).getPort3().length() > 0)
                        shortToByteArray( alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_PORT3,
                                Integer.parseInt(m_Parser.m_listDevice.get(iLoop).getPort3()));
                    if( m_Parser.m_listDevice.get(iLoop).getPort4().length() > 0)
                        shortToByteArray( alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_PORT4,
                                Integer.parseInt(m_Parser.m_listDevice.get(iLoop).getPort4()));

                    // The camera mask string is parsed as a long and written as two 4-byte words
                    // at record offsets 204 and 208.
                    long lEnableCamera = Long.parseLong(m_Parser.m_listDevice.get(iLoop).getEnableCamera());
                    intToByteArray( alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_ENABLE_CAMERA + 0, (int)(lEnableCamera & 0x00000000ffffL));
                    intToByteArray( alTemp, iOffset + m_Parser.OFFSET_DEVICE_INFO_ENABLE_CAMERA + 4, (int)(lEnableCamera & 0xffffffff0000L));

                    String strAddrMac = m_Parser.m_listDevice.get(iLoop).getAddrMac();
                    // Only a 17-character "AA:BB:CC:DD:EE:FF" string is encoded. The hex pairs
                    // start at characters 0, 3, 6, 9, 12 and 15. Example: "0A:1B:2C:3D:4E:5F"
                    // gives the bytes 0x0A, 0x1B and so on. Any other length leaves the six MAC
                    // bytes zero and is logged.
                    if( 17 == strAddrMac.length()){
                        int iConvData;
                        for( int iLoop2 = 0; iLoop2 < 6; iLoop2 ++)
                        {
                            String strHex = strAddrMac.substring(iLoop2*3, iLoop2*3 +2);
                            iConvData = Integer.valueOf( strHex, 16);
                            alTemp[iOffset + m_Parser.OFFSET_DEVICE_INFO_MAC_ADDRESS + iLoop2] = (byte) iConvData;
                        }
                    }
                    else
                    {
                        Log.d( TAG, "strAddrMac Miss" + strAddrMac);
                    }

                }
                Log.d( TAG, "/////////////////////////////////////////////////////////////");

                m_sendStrm.write( alTemp, 0, iTotalLength);
            }
            catch (IOException e) {
                Log.d( TAG, "sendStrm.write() - exception");
                Message msg = Message.obtain(m_handler_err, 0, 103, 0, this );
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
                return bRet;
            }
        }

        bRet = true;
        return bRet;
    }

    /**
     * Body of the worker thread. It connects, sends the request that matches the mode, and steps
     * the receive loop until one reply has been handled or a read fails. It then closes the socket
     * and posts a success message if recvProc accepted the reply.
     */
    public void runAddress() {

        m_iRecvedSize = 0;
        Log.d(TAG, "AddressBook thread Start");
        tryConnect();

        boolean bQuitState = false;
        // m_sock is assigned before connect is attempted, so this test passes even after a failed
        // connect. In that case the loop is skipped because tryConnect already set m_isQuit.
        if (m_sock != null || m_recvStrm != null) {
            if( ADDRESSBOOK_MODE_LOGIN == m_iAddressMode)
                reqConnect();
            else if( ADDRESSBOOK_MODE_DOWN == m_iAddressMode) {
                reqDownload();
            }
            else if( ADDRESSBOOK_MODE_UP == m_iAddressMode) {
                SendUpload();
            }

            // Each pass does one step. A single read may return fewer bytes than asked for, so the
            // HEAD and PACKET stages repeat until their byte counts are reached.
            while( !m_isQuit){
                switch( m_netStage) {
                    case NETSTAGE_NONE:
                        Log.d(TAG, "run() : isQuit");
                        m_isQuit = true;
                        break;
                    case NETSTAGE_HEAD:
                        if( !recvHeader()){
                            m_isQuit = true;
                        }
                        break;
                    case NETSTAGE_PACKET:
                        if( !recvPacket()){
                            m_isQuit = true;
                        }
                        break;
                    // Exactly one reply is handled per session. After PROC the loop ends whatever
                    // recvProc returned, and its result decides whether a success message is
                    // posted.
                    case NETSTAGE_PROC:
                        bQuitState = recvProc();
                        m_isQuit = true;
                        break;

                }

                try {
                    // A 30 ms pause between steps, so a stage that repeats does not spin the CPU.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        //서버와 연결 종료
        closeNetThrd();
        Log.d(TAG, "AddressBook thread quit");

        // A success message carries what NETMSG_ADDRESSBOOK, arg1 set to the mode, and obj set to
        // this thread object, so the receiver can reach the parser through GetParser.
        if( bQuitState)
        {
            if( ADDRESSBOOK_MODE_LOGIN == m_iAddressMode) {
                Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_ADDRESSBOOK, ADDRESSBOOK_MODE_LOGIN, m_iAddressMode, this);
                m_handler.sendMessage(msg);
            }
            else if( ADDRESSBOOK_MODE_DOWN == m_iAddressMode) {
                Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_ADDRESSBOOK, ADDRESSBOOK_MODE_DOWN, 0, this);
                m_handler.sendMessage(msg);
            }
            else if( ADDRESSBOOK_MODE_UP == m_iAddressMode) {
                Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_ADDRESSBOOK, ADDRESSBOOK_MODE_UP, 0, this);
                m_handler.sendMessage(msg);
            }
        }
    }

    /**
     * Connects with a 15 s timeout and then sets the 10 s read timeout before wrapping the
     * streams. It returns the time the connect attempt began.
     */
    long tryConnect()
    {
        long lTryStartTime = 0;
        try {
            m_sock = new Socket();
            InetSocketAddress addr = new InetSocketAddress(m_strAddr, m_iPort);
            lTryStartTime = System.currentTimeMillis();
            m_sock.connect(addr, 15000);
            m_sock.setSoTimeout((int) ALIVE_TIME_ADDR);
            m_inputStream = m_sock.getInputStream();
            m_outputStream = m_sock.getOutputStream();
            m_recvStrm = new DataInputStream(m_inputStream);
            m_sendStrm = new DataOutputStream(m_outputStream);
        } catch (UnknownHostException e) {
            m_ConnectStatus = 32;
            m_isQuit = true;
            Log.d(TAG, "tryConnect() - exception 1");
            Message msg = Message.obtain(m_handler_err, 0, 106, 0, this );
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "tryConnect() - exception 2");
            Message msg = Message.obtain(m_handler_err, 0, 107, 0, this );
            m_handler_err.sendMessage(msg);
            m_ConnectStatus = 64;
            m_isQuit = true;
            e.printStackTrace();
        }
        return lTryStartTime;
    }

    /**
     * Closes the wrapper streams first, then the raw streams, then the socket. Each reference is
     * set to null, so a repeated call skips what is already closed. The closed status that setQuit
     * waits for is set only if no close throws.
     */
    public void closeNetThrd() {
        try {
            if( null != m_sendStrm) {
                m_sendStrm.close();
                m_sendStrm = null;
            }
            if( null != m_recvStrm) {
                m_recvStrm.close();
                m_recvStrm = null;
            }
            if( null != m_inputStream) {
                m_inputStream.close();
                m_inputStream = null;
            }
            if( null != m_outputStream) {
                m_outputStream.close();
                m_outputStream = null;
            }
            if( null != m_sock) {
                m_sock.close();
                m_sock = null;
            }
            m_ConnectStatus = 0x00100000;

        } catch (IOException e) {
            Log.d(TAG, "closeNetThrd() - exception");
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until closeNetThrd has stored the closed
     * status. If it were called on the thread running runAddress it would never return, because
     * that thread could no longer reach closeNetThrd.
     */
    public void setQuit() {

        Log.d(TAG, "setQuit()");
        m_isQuit = true;
        while ( (0x00100000 != m_ConnectStatus)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.d(TAG, "setQuit() - sleep exception");
                e.printStackTrace();

            }
        }
    }

    /**
     * Sends a 96-byte query with request id DB_GET. It uses the same 16-byte head and 64-byte user
     * id field as the upload. Bytes 80 to 83 hold the login param, 84 to 87 hold 1, and 88 to 95
     * hold the ints 0 and 32. The reply is parsed by the login branch of ParsingData.
     */
    protected boolean reqConnect(){

        boolean bRet = true;
        if( null != m_sendStrm) {
            try {
                int iTotalSize = 96;
                byte[] alTemp = new byte[iTotalSize];

                intToByteArray( alTemp, 0, PacketParserAdd.PACKET_ADDRESS_BOOK_MARKER);
                intToByteArray( alTemp, 0+4, PacketParserAdd.PACKET_ID_REQ_DB_GET);
                intToByteArray( alTemp, 0+8, iTotalSize);
                intToByteArray( alTemp, 0+12, PacketParserAdd.DB_GROUP_0);
                byte [] strSza = m_strUserId.getBytes("UTF-8");
                System.arraycopy( strSza, 0, alTemp, 0+16, Math.min(strSza.length, m_Parser.SIZE_KEY_VALUE));

                intToByteArray( alTemp, 0+80, PacketParserAdd.DB_PARAM_DATA_GET_LOGIN);
                intToByteArray( alTemp, 0+84, 1);

                intToByteArray( alTemp, 0+88, 0);
                intToByteArray( alTemp, 0+92, 32);

                m_sendStrm.write( alTemp, 0, iTotalSize);
                Log.d( TAG, "Send reqConnect()");
            } catch (IOException e) {
                Log.d( TAG, "reqConnect() - exception");
                Message msg = Message.obtain(m_handler_err, 0, 103, 0, this );
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * Same 96-byte layout as reqConnect, but with the DATA_GET param. Bytes 88 to 91 hold 32, and
     * bytes 92 to 95 hold the table size. Example: with 3 devices the table size is 128*64 + 3*256
     * = 8960.
     */
    protected boolean reqDownload(){
        boolean bRet = true;
        if( null != m_sendStrm) {
            try {
                int iTotalSize = 96;
                byte[] alTemp = new byte[iTotalSize];

                intToByteArray( alTemp, 0, PacketParserAdd.PACKET_ADDRESS_BOOK_MARKER);
                intToByteArray( alTemp, 0+4, PacketParserAdd.PACKET_ID_REQ_DB_GET);
                intToByteArray( alTemp, 0+8, iTotalSize);
                intToByteArray( alTemp, 0+12, PacketParserAdd.DB_GROUP_0);
                byte [] strSza = m_strUserId.getBytes("UTF-8");
                System.arraycopy( strSza, 0, alTemp, 0+16, Math.min(strSza.length, m_Parser.SIZE_KEY_VALUE));

                intToByteArray( alTemp, 0+80, PacketParserAdd.DB_PARAM_DATA_GET);
                intToByteArray( alTemp, 0+84, 1);

                intToByteArray( alTemp, 0+88, 32);
                intToByteArray( alTemp, 0+92,
                        (m_Parser.SIZE_INFOGROUP * PacketParserAdd.ADDBOOK_MAX_GROUP) +
                        ( m_Parser.SIZE_INFODEVICE * m_Parser.GetCountDevice()));

                m_sendStrm.write( alTemp, 0, iTotalSize);
            } catch (IOException e) {
                Log.d( TAG, "reqConnect() - exception");
                Message msg = Message.obtain(m_handler_err, 0, 103, 0, this );
                m_handler_err.sendMessage(msg);
                e.printStackTrace();
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Reads an unsigned 16-bit little-endian value in the range 0 to 65535. Example: bytes 0x90,
     * 0x1F give 0x1F90, which is 8080.
     */
    public int byteArrayToShort(byte[] b, int offSet ) {
        int value = 0;
        value |= b[offSet + 0] & 0xFF;
        value |= (b[offSet + 1] & 0xFF) << 8;

        return value;
    }

    /**
     * Reads a 32-bit little-endian value. A top byte of 0x80 or above gives a negative int.
     */
    public int byteArrayToInt(byte[] b, int offSet ) {
        int value = 0;
        value |= b[offSet + 0] & 0xFF;
        value |= ((b[offSet + 1] & 0xFF) << 8);
        value |= ((b[offSet + 2] & 0xFF) << 16);
        value |= ((b[offSet + 3] & 0xFF) << 24);

        return value;
    }

    /**
     * Writes the low byte first, which is the order byteArrayToInt reads.
     */
    public void intToByteArray( byte[] buf, int iOffset, int iValue){
        buf[iOffset + 0] = (byte) (iValue & 0xFF);
        buf[iOffset + 1] = (byte) ((iValue >> 8) & 0xFF);
        buf[iOffset + 2] = (byte) ((iValue >> 16) & 0xFF);
        buf[iOffset + 3] = (byte) ((iValue >> 24) & 0xFF);
    }

    /**
     * Keeps only the low 16 bits. Example: 70000 (0x11170) is written as 0x1170, which is 4464.
     */
    public void shortToByteArray( byte[] buf, int iOffset, int iValue){
        buf[iOffset + 0] = (byte) (iValue & 0xFF);
        buf[iOffset + 1] = (byte) ((iValue >> 8) & 0xFF);
    }

    /**
     * Reads whatever is still missing of the 84-byte header, starting at the current fill offset.
     * End of stream (-1) or an IOException returns false and stops the loop. A full header with
     * the right marker moves to PACKET. A wrong marker discards the bytes and starts the header
     * again. Example: reads of 50 and then 34 bytes complete the header on the second pass.
     */
    protected boolean recvHeader(){

        boolean bRet = true;
        if( m_Parser.SIZE_HEAD > m_iRecvedSize)
        {
            try {
                Log.d(TAG, "recvHeader() 1 : recvedSize = " + m_iRecvedSize);
                int iRecvedSizeTmp = m_recvStrm.read(m_Parser.GetBuffer(), m_iRecvedSize, m_Parser.SIZE_HEAD - m_iRecvedSize);
                if( 0 <= iRecvedSizeTmp)
                    m_iRecvedSize += iRecvedSizeTmp;
                else
                    return false;
                Log.d(TAG, "recvHeader() 2 : recvedSize = " + m_iRecvedSize);
            } catch (IOException e)
            {
                Log.d(TAG, "recvPacket() - exception");
                e.printStackTrace();
                return false;
            }
            if( m_Parser.SIZE_HEAD == m_iRecvedSize){
                if( m_Parser.ParsingHeader())
                {
                    m_netStage = NETSTAGE_PACKET;
                }
                else{
                    m_netStage = NETSTAGE_HEAD;
                    m_iRecvedSize = 0;
                    Log.d(TAG, "Error : recvSize negative");
                }
            }
        }
        else if( m_Parser.SIZE_HEAD == m_iRecvedSize){
            if( m_Parser.ParsingHeader())
            {
                m_netStage = NETSTAGE_PACKET;
            }
            else{
                m_netStage = NETSTAGE_HEAD;
                m_iRecvedSize = 0;
                Log.d(TAG, "Error : recvSize negative");
            }
        }
        else{
            m_netStage = NETSTAGE_HEAD;
            m_iRecvedSize = 0;
            Log.d(TAG, "Error : recvSize negative");
        }

        return bRet;
    }

    /**
     * Continues filling the same buffer from the current offset up to the total size taken from
     * the header, which includes the 84 header bytes. Example: for a total of 9000 it reads until
     * 9000 bytes are held, then parses the body and moves to PROC.
     */
    protected boolean recvPacket(){

        boolean bRet = true;
        if( m_Parser.GetSizeTotal() > m_iRecvedSize)
        {
            try {
                Log.d(TAG, "recvPacket() 1 : recvedSize = " + m_iRecvedSize);
                int iRecvedSizeTmp = m_recvStrm.read(m_Parser.GetBuffer(), m_iRecvedSize, m_Parser.GetSizeTotal() - m_iRecvedSize);
                if( 0 <= iRecvedSizeTmp)
                    m_iRecvedSize += iRecvedSizeTmp;
                else
                    return false;
                Log.d(TAG, "recvPacket() 2 : recvedSize = " + m_iRecvedSize);
            } catch (IOException e)
            {
                Log.d(TAG, "recvPacket() - exception");
                e.printStackTrace();
                return false;
            }

            // As shown, ParsingData returns true, so a complete reply moves on to PROC.
            if( m_Parser.GetSizeTotal() == m_iRecvedSize){
                if( m_Parser.ParsingData())
                {
                    m_netStage = NETSTAGE_PROC;
                }
                else{
                    m_netStage = NETSTAGE_HEAD;
                    m_iRecvedSize = 0;
                    Log.d(TAG, "Error : recvSize negative");
                }
            }
        }
        else if( m_Parser.GetSizeTotal() == m_iRecvedSize){
            if( m_Parser.ParsingData())
            {
                m_netStage = NETSTAGE_PROC;
            }
            else{
                m_netStage = NETSTAGE_HEAD;
                m_iRecvedSize = 0;
                Log.d(TAG, "Error : recvSize negative");
            }
        }
        else{
            m_netStage = NETSTAGE_HEAD;
            m_iRecvedSize = 0;
            Log.d(TAG, "Error : recvSize negative");
        }

        return bRet;
    }

    /**
     * Decides on the param field echoed in the reply, not on the command field. A login succeeds
     * only when the result code is 0 and the returned password equals the stored one. Download and
     * upload need only a 0 result. Each failure is posted with a matching error code in arg2.
     */
    protected boolean recvProc(){
        boolean bRet = false;
        if( PacketParserAdd.DB_PARAM_DATA_GET_LOGIN == m_Parser.GetCommand()){
            if( PacketParserAdd.ERR_CODE_SUCCESS != m_Parser.GetCodeResult()){
                Message msg = Message.obtain(m_handler_err, ManagerNetwork.NETMSG_ADDRESSBOOK, m_Parser.GetCodeRequest(), PacketParserAdd.ERR_CODE_NOT_EXIST_ID, this );
                m_handler_err.sendMessage(msg);
            }else if( 0 != m_strUserPw.compareTo( m_Parser.GetPassword())){
                Message msg = Message.obtain(m_handler_err, ManagerNetwork.NETMSG_ADDRESSBOOK, m_Parser.GetCodeRequest(), PacketParserAdd.ERR_CODE_MISS_PASSWORD, this );
                m_handler_err.sendMessage(msg);
            }else{
                bRet = true;
                m_ConnectStatus = 0;
            }
        }else if( PacketParserAdd.DB_PARAM_DATA_GET == m_Parser.GetCommand()){
            if( PacketParserAdd.ERR_CODE_SUCCESS != m_Parser.GetCodeResult()){
                Message msg = Message.obtain(m_handler_err, ManagerNetwork.NETMSG_ADDRESSBOOK, m_Parser.GetCodeRequest(), PacketParserAdd.ERR_CODE_FAIL_ADDRESS_DNLOAD, this );
                m_handler_err.sendMessage(msg);
            }else{
                bRet = true;
            }
        }
        else if( PacketParserAdd.DB_PARAM_DATA_SET == m_Parser.GetCommand()){
            if( PacketParserAdd.ERR_CODE_SUCCESS != m_Parser.GetCodeResult()){
                Message msg = Message.obtain(m_handler_err, ManagerNetwork.NETMSG_ADDRESSBOOK, m_Parser.GetCodeRequest(), PacketParserAdd.ERR_CODE_FAIL_ADDRESS_UPLOAD, this );
                m_handler_err.sendMessage(msg);
            }else{
                bRet = true;
            }
        }

        // Resets the header fields and the fill count so a further reply would be read from offset
        // 0 again.
        m_Parser.ClearBuffer();
        m_netStage = NETSTAGE_HEAD;
        m_iRecvedSize = 0;

        return bRet;
    }

    /**
     * A non-static inner class, so it can call the outer class's byte conversion helpers.
     */
    public class PacketParserAdd {
        static final int DB_GROUP_0 = 0;

        /**
         * These caps fix the wire layout. The group block is always 128 slots of 64 bytes, and
         * UploadAddress stops adding devices at 1024.
         */
        static final int ADDBOOK_MAX_GROUP = 128;
        static final int ADDBOOK_MAX_DEVICE = 1024;

        /**
         * ParsingHeader accepts a header only if its first int equals this marker.
         */
        static final int PACKET_ADDRESS_BOOK_MARKER = 0x59525144;
        static final int PACKET_ID_REQ_DB_GET = 1;
        static final int PACKET_ID_RSP_DB_GET = 2;
        static final int PACKET_ID_REQ_DB_UPDATE = 3;
        static final int PACKET_ID_RSP_DB_RESULT = 4;
        static final int PACKET_ID_REQ_DB_CREATE = 5;
        static final int PACKET_ID_REQ_DB_DELETE = 6;
        static final int PACKET_ID_REQ_DB_CREATE_UPDATE = 7;

        /**
         * The error codes fall into two sets that reuse the values 1 to 4, so a code means
         * something only together with the request it answers.
         */
        static final int ERR_CODE_SUCCESS = 0;

        static final int ERR_CODE_NOT_EXIST_ID = 1;
        static final int ERR_CODE_MISS_PASSWORD = 2;
        static final int ERR_CODE_NOT_LOGIN = 3;
        static final int ERR_CODE_BUSY = 4;
        static final int ERR_CODE_BAD_PARAMETER = 1;
        static final int ERR_CODE_NOT_EXIST = 2;
        static final int ERR_CODE_NO_SPACE = 3;
        static final int ERR_CODE_ALEADY_EXIST_ID = 4;
        static final int ERR_CODE_FAIL_CREATE_ID = 5;
        static final int ERR_CODE_FAIL_DELETE_ID = 6;
        static final int ERR_CODE_FAIL_ADDRESS_UPLOAD = 7;
        static final int ERR_CODE_FAIL_ADDRESS_ADD = 8;
        static final int ERR_CODE_FAIL_ADDRESS_DEL = 9;
        static final int ERR_CODE_FAIL_ALEADY_LOGIN = 10;
        static final int ERR_CODE_FAIL_ADDRESS_DNLOAD = 11;

        /**
         * These values go at byte 80 of a request and come back in the same place. recvProc
         * branches on them.
         */
        static final int DB_PARAM_DATA_GET_LOGIN = 0;
        static final int DB_PARAM_DATA_GET = 1;
        static final int DB_PARAM_DATA_SET = 2;
        static final int DB_PARAM_CREATE_ID = 3;
        static final int DB_PARAM_DELETE_ID = 4;

        /**
         * The header is four ints, a 64-byte key and the param int: 16 + 64 + 4 = 84 bytes.
         * SIZE_RECVBUF, 1 MiB, bounds a whole reply.
         */
        private final int SIZE_HEAD = 84;
        private final int SIZE_RECVBUF = 0x00100000;
        private final int SIZE_INFOLOGIN = 32;
        private final int SIZE_INFOGROUP = 64;
        private final int SIZE_INFODEVICE = 256;
        private final int SIZE_KEY_VALUE = 64;

        /**
         * Offsets inside a 256-byte device record. The name takes 64 bytes of UTF-16LE from 4, the
         * URL 64 bytes from 68, the user 32 from 132 and the password 32 from 164. The four ports
         * take 2 bytes each from 196 to 203, the camera mask 8 bytes from 204, the MAC 6 bytes
         * from 212, and the update time 4 bytes from 220.
         */
        private final int OFFSET_GROUP_INFO_NAME = 0;

        private final int OFFSET_DEVICE_INFO_MARKER = 0;
        private final int OFFSET_DEVICE_INFO_GROUPID = 1;
        private final int OFFSET_DEVICE_INFO_SERIES = 2;
        private final int OFFSET_DEVICE_INFO_STREAMMODE = 3;
        private final int OFFSET_DEVICE_INFO_NAME = 4;
        private final int OFFSET_DEVICE_INFO_URL = 68;
        private final int OFFSET_DEVICE_INFO_USER = 132;
        private final int OFFSET_DEVICE_INFO_PW = 164;
        private final int OFFSET_DEVICE_INFO_PORT1 = 196;
        private final int OFFSET_DEVICE_INFO_PORT2 = 198;
        private final int OFFSET_DEVICE_INFO_PORT3 = 200;
        private final int OFFSET_DEVICE_INFO_PORT4 = 202;
        private final int OFFSET_DEVICE_INFO_ENABLE_CAMERA = 204;
        private final int OFFSET_DEVICE_INFO_MAC_ADDRESS = 212;
        private final int OFFSET_DEVICE_INFO_UPDATETIME = 220;

        /**
         * Filled by ParsingHeader from the most recent header and reset by ClearBuffer.
         */
        protected int m_iMarker = 0;
        protected int m_iCommand = 0;
        protected int m_iSizePacketTotal = 0;
        protected int m_iDBGroup = 0;
        protected int m_iParam = 0;
        protected int m_iSizePayload = 0;
        protected int m_iProtocolVersion = 0;
        protected int m_iPermission = 0;

        protected int m_iCodeResult = 0;
        protected int m_iCodeRequest = 0;

        /**
         * Set from the login reply and raised by UploadAddress. ParsingData uses these counts to
         * decide how many group slots and device records to decode.
         */
        protected int m_iCountGroup = 0;
        protected int m_iCountDevice = 0;

        /**
         * 16 password bytes are copied in. The two extra bytes stay zero, so GetPassword always
         * finds a terminator.
         */
        protected byte []m_abtPassword = new byte[18];
        /**
         * A single buffer reused for every reply. Header and body share it from offset 0.
         */
        protected byte []m_abtRecvBuf = new byte[SIZE_RECVBUF];
        /**
         * 64 key bytes plus two spare zero bytes.
         */
        protected byte []m_aszKeyValue = new byte[SIZE_KEY_VALUE + 2];

        /**
         * ParsingData appends to these lists, and ClearBuffer leaves them untouched.
         */
        protected ArrayList<InfoDvr> m_listDevice = new ArrayList<InfoDvr>();
        protected ArrayList<InfoGroup> m_listGroup = new ArrayList<InfoGroup>();

        public PacketParserAdd(){

        }

        /**
         * A replacement buffer must be large enough for the largest reply, since recvPacket reads
         * straight into it.
         */
        public void SetBuffer( byte abtRecvBuf[]){
            m_abtRecvBuf = abtRecvBuf;
        }

        public byte[] GetBuffer(){
            return m_abtRecvBuf;
        }

        /**
         * Decodes the header fields from the buffer and derives the payload size as total minus
         * 84. It returns true only when the marker matches.
         */
        public boolean ParsingHeader(){

            m_iMarker = byteArrayToInt( m_abtRecvBuf, 0);
            m_iCommand = byteArrayToInt( m_abtRecvBuf, 4);
            m_iSizePacketTotal = byteArrayToInt( m_abtRecvBuf, 8);
            m_iDBGroup = byteArrayToInt( m_abtRecvBuf, 12);
            System.arraycopy(m_abtRecvBuf, 16, m_aszKeyValue, 0, SIZE_KEY_VALUE );
            m_iParam = byteArrayToInt( m_abtRecvBuf, 80);

            m_iSizePayload = m_iSizePacketTotal - SIZE_HEAD;

            if( PACKET_ADDRESS_BOOK_MARKER == m_iMarker)
                return true;
            else
                return false;
        }

        /**
         * Decodes the body according to the param from the header. Other param values leave
         * everything unchanged.
         */
        public boolean ParsingData(){

            boolean bRet = true;

            // Login body layout from offset 84: a 4-byte result code, 16 password bytes at 88,
            // then the version at 104, the group count at 105, the device count as 16 bits at 106,
            // and the permission at 112.
            if( DB_PARAM_DATA_GET_LOGIN == m_iParam){
                m_iCodeResult = byteArrayToInt(m_abtRecvBuf, SIZE_HEAD);

                System.arraycopy( m_abtRecvBuf, SIZE_HEAD + 4, m_abtPassword, 0, 16 );

                // Zeroes every byte after the first zero, so bytes from an earlier reply cannot
                // follow the terminator.
                boolean bFoundZero = false;
                for( int iLoop = 0; iLoop < m_abtPassword.length; iLoop ++){
                    if( false == bFoundZero){
                        if( 0 == m_abtPassword[iLoop]){
                            bFoundZero = true;
                        }
                    }else
                        m_abtPassword[iLoop] = 0;
                }

                m_iProtocolVersion = m_abtRecvBuf[SIZE_HEAD + 4 + 16 + 0];
                m_iCountGroup = m_abtRecvBuf[SIZE_HEAD + 4 + 16 + 1];
                m_iCountDevice =  byteArrayToShort(m_abtRecvBuf, SIZE_HEAD + 4 + 16 + 2);
                m_iPermission = m_abtRecvBuf[SIZE_HEAD + 4 + 16 + 8];

            }else if( DB_PARAM_DATA_GET == m_iParam) {
                // With no groups, a single "Default" group is created so that devices with group
                // id 0 have a list to join.
                if (0 == m_iCountGroup) {

                    m_iCountGroup ++;

                    InfoGroup infoGroup = new InfoGroup("Default");
                    m_listGroup.add( infoGroup);

                } else {
                    // Group i's name starts at 84 + 4 + i*64.
                    for (int iLoop = 0; iLoop < m_iCountGroup; iLoop++) {

                        InfoGroup infoGroup = new InfoGroup(ParseGroupName(iLoop));
                        if (0 == infoGroup.getGroupName().compareTo("NORVAL")) {
                            Log.d("NetworkAddressBook", "ParsingData()  : m_iCountGroup = " + m_iCountGroup + " m_iCountDevice = " + m_iCountDevice);
                        }
                        m_listGroup.add(infoGroup);

                    }
                }
                Log.d("NetworkAddressBook", "ParsingData()  : m_iCountGroup = " + m_iCountGroup + " m_iCountDevice = " + m_iCountDevice);

                for (int iDeviceLoop = 0; iDeviceLoop < m_iCountDevice; iDeviceLoop++) {

                    byte sGroupID = ParseDeviceGroupID(iDeviceLoop);

                    if( 2 == sGroupID){
                        Log.d("NetworkAddressBook", "ParsingData()  : m_iCountGroup = " + m_iCountGroup + " m_iCountDevice = " + m_iCountDevice);
                    }
                    // The device's position is added to the group named by its group byte. A group
                    // byte at or beyond the list size throws IndexOutOfBoundsException.
                    m_listGroup.get(sGroupID).AddDeviceID( iDeviceLoop);
                    // Device fields are converted to strings for InfoDvr, with the record position
                    // as the index.
                    InfoDvr infoDevice = new InfoDvr(
                            String.valueOf( sGroupID),
                            String.valueOf( iDeviceLoop),
                            ParseDeviceName(iDeviceLoop),
                            ParseDeviceAddress(iDeviceLoop),
                            String.valueOf( ParseDevicePort1(iDeviceLoop)),
                            String.valueOf( ParseDevicePort2(iDeviceLoop)),
                            String.valueOf( ParseDevicePort3(iDeviceLoop)),
                            String.valueOf( ParseDevicePort4(iDeviceLoop)),
                            ParseDeviceUser(iDeviceLoop),
                            ParseDevicePassword(iDeviceLoop),
                            String.valueOf( ParseDeviceStreamMode(iDeviceLoop)),
                            "1",    // Dintl Type
                            String.valueOf( ParseDeviceSeries(iDeviceLoop)),
                            "0",    // Ddns Type
                            String.valueOf( ParseDeviceEnableCamera(iDeviceLoop)),
                            ParseDeviceAddressMac(iDeviceLoop),
                            "", //push active
                            ParseLastUpdateTime(iDeviceLoop)
                    );
                    m_listDevice.add( infoDevice);

                    Log.d("NetworkAddressBook", "ParsingData()  : Device Add = " + m_listDevice.size());
                }

            }
            return  bRet;
        }

        public int GetSizeTotal(){
            return m_iSizePacketTotal;
        }

        /**
         * Returns the param read from byte 80, not m_iCommand.
         */
        public int GetCommand(){
            return m_iParam;
        }

        /**
         * Decodes the bytes before the first zero using the platform default charset.
         */
        public String GetPassword()
        {
            int iCountText = 0 ;
            for( int iLoop = 0; iLoop < m_abtPassword.length; iLoop ++) {
                if( 0 == m_abtPassword[iLoop]){
                    break;
                }
                iCountText ++;
            }

            String strRet = new String( m_abtPassword, 0, iCountText);
            return strRet;
        }

        public int GetCodeResult(){
           return m_iCodeResult;
        }

        public int GetCodeRequest(){
            return m_iCodeRequest;
        }

        public int GetCountGroup(){
            return m_iCountGroup;
        }

        public int GetCountDevice(){
            return m_iCountDevice;
        }

        public String GetGroupName(int iLoop){
            return m_listGroup.get(iLoop).getGroupName();
        }

        /**
         * Finds the end of a UTF-16LE name by looking for a zero byte followed by another zero
         * byte. It then rounds the byte count up to an even number. Example: for "AB" (41 00 42 00
         * 00 00) the scan stops at byte 3 with a count of 3. That becomes 4, and the 4 bytes
         * decode to "AB". An empty slot gives "".
         */
        public String ParseGroupName(int iLoop)
        {
            String strRet = "";

            int iCountName = 0;
            for( int iLoop2 = 0; iLoop2 < SIZE_INFOGROUP; iLoop2 ++){
                if(  (0 == m_abtRecvBuf[SIZE_HEAD + 4 + (iLoop * SIZE_INFOGROUP) + OFFSET_GROUP_INFO_NAME + iLoop2])) {
                    if(0 == m_abtRecvBuf[SIZE_HEAD + 4 + (iLoop * SIZE_INFOGROUP) + OFFSET_GROUP_INFO_NAME + iLoop2 + 1])
                        break;
                }
                iCountName ++;
            }

            try {
                if( 0 < iCountName){
                    iCountName ++;      // for '0' or'\0'
                    iCountName = (iCountName / 2) * 2;
                    strRet = new String( m_abtRecvBuf, SIZE_HEAD + 4 + (iLoop * SIZE_INFOGROUP) + OFFSET_GROUP_INFO_NAME, iCountName, "UTF-16LE");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return  strRet;
        }

        /**
         * The Get accessors read the decoded list by position. The Parse methods read the raw
         * buffer.
         */
        public String GetDeviceUser(int iDeviceID){
            return m_listDevice.get(iDeviceID).getId();
        }

        /**
         * Device record i starts at 84 + 4 + 128*64 + i*256, which is 8280 + i*256. The user is
         * UTF-8 up to the first zero, with the scan limited to 64 bytes.
         */
        public String ParseDeviceUser(int iLoop)
        {
            String strRet = "";

            int iCountName = 0;
            for( int iLoop2 = 0; iLoop2 < SIZE_INFOGROUP; iLoop2 ++){
                if( 0 == m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_USER + iLoop2]){
                    break;
                }
                iCountName ++;
            }

            try {
                if( 0 < iCountName){
                    strRet = new String( m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_USER, iCountName, "UTF-8");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return  strRet;
        }

        public String GetDevicePassword(int iDeviceID){
            return m_listDevice.get(iDeviceID).getPasswd();
        }

        /**
         * Same scan as ParseDeviceUser, applied from the password field at record offset 164.
         */
        public String ParseDevicePassword(int iLoop)
        {
            String strRet = "";

            int iCountName = 0;
            for( int iLoop2 = 0; iLoop2 < SIZE_INFOGROUP; iLoop2 ++){
                if( 0 == m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PW + iLoop2]){
                    break;
                }
                iCountName ++;
            }

            try {
                if( 0 < iCountName){
                    strRet = new String( m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PW, iCountName, "UTF-8");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return  strRet;
        }

        public String GetDeviceAddress(int iDeviceID){
            return m_listDevice.get(iDeviceID).getAddr();
        }

        /**
         * Same scan as ParseDeviceUser, applied from the URL field at record offset 68.
         */
        public String ParseDeviceAddress(int iLoop)
        {
            String strRet = "";

            int iCountName = 0;
            for( int iLoop2 = 0; iLoop2 < SIZE_INFOGROUP; iLoop2 ++){
                if( 0 == m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_URL + iLoop2]){
                    break;
                }
                iCountName ++;
            }

            try {
                if( 0 < iCountName){
                    strRet = new String( m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_URL, iCountName, "UTF-8");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return  strRet;
        }

        public String GetDeviceName(int iDeviceID){
            return m_listDevice.get(iDeviceID).getName();
        }

        /**
         * Uses the same double-zero UTF-16LE scan as ParseGroupName, at record offset 4. Example:
         * device 2's name starts at 8280 + 512 + 4 = 8796.
         */
        public String ParseDeviceName(int iLoop)
        {
            String strRet = "";

            int iCountName = 0;
            for( int iLoop2 = 0; iLoop2 < SIZE_INFOGROUP; iLoop2 ++){
                if(  (0 == m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_NAME + iLoop2])) {
                    if(0 == m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_NAME + iLoop2 + 1])
                        break;
                }
                iCountName ++;
            }

            try {
                if( 0 < iCountName){
                    iCountName ++;      // for '0' or'\0'
                    iCountName = (iCountName / 2) * 2;
                    strRet = new String( m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_NAME, iCountName, "UTF-16LE");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return  strRet;
        }

        public String GetDevicePort1(int iDeviceID){
            return m_listDevice.get(iDeviceID).getPort1();
        }

        public String GetDevicePort2(int iDeviceID){
            return m_listDevice.get(iDeviceID).getPort2();
        }

        public String GetDevicePort3(int iDeviceID){
            return m_listDevice.get(iDeviceID).getPort3();
        }

        public String GetDevicePort4(int iDeviceID){
            return m_listDevice.get(iDeviceID).getPort4();
        }

        /**
         * Each port is an unsigned 16-bit little-endian value, 0 to 65535, at record offsets 196,
         * 198, 200 and 202.
         */
        public int ParseDevicePort1(int iLoop)
        {
            return byteArrayToShort(m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PORT1);
        }

        public int ParseDevicePort2(int iLoop)
        {
            return byteArrayToShort(m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PORT2);
        }
        public int ParseDevicePort3(int iLoop)
        {
            return byteArrayToShort(m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PORT3);
        }
        public int ParseDevicePort4(int iLoop)
        {
            return byteArrayToShort(m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_PORT4);
        }

        public byte GetDeviceMarker(int iDeviceID){
            return m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iDeviceID * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_MARKER];
        }

        /**
         * Returned as a signed byte. ParsingData uses it directly as an index into the group list.
         */
        public byte ParseDeviceGroupID(int iLoop)
        {
            return m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_GROUPID];
        }

        public String GetDeviceSeries(int iDeviceID){
            return m_listDevice.get(iDeviceID).getDvrType();
        }
        public byte ParseDeviceSeries(int iLoop)
        {
            return m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_SERIES];
        }

        public String GetDeviceStreamMode(int iDeviceID){
            return m_listDevice.get(iDeviceID).getStrmMode();
        }
        public byte ParseDeviceStreamMode(int iLoop)
        {
            return m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_STREAMMODE];
        }

        public String GetDeviceEnableCamera(int iDeviceID){
            return m_listDevice.get(iDeviceID).getEnableCamera();
        }
        public long ParseDeviceEnableCamera(int iLoop)
        {
            long lData = (byteArrayToInt(m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_ENABLE_CAMERA + 0)
                    + (byteArrayToInt(m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_ENABLE_CAMERA + 4)<<32));

            return  lData;
        }

        /**
         * Reads the 4-byte little-endian value at record offset 220. A top bit that is set gives a
         * negative long.
         */
        public long ParseLastUpdateTime( int iLoop)
        {
            long lData = byteArrayToInt(m_abtRecvBuf, SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_UPDATETIME);

            return lData;
        }

        public String GetDeviceAddressMac(int iDeviceID){
            return m_listDevice.get(iDeviceID).getAddrMac();
        }

        /**
         * Formats the six bytes as upper-case hex pairs joined by colons, which is the
         * 17-character form that SendUpload parses back. Example: 0x0A, 0x1B, ... gives
         * "0A:1B:...".
         */
        public String ParseDeviceAddressMac(int iLoop)
        {
            String strRet = "";

            int[] alTemp = new int[6];

            for (int iLoop2 = 0; iLoop2 < 6; iLoop2++) {
                alTemp[iLoop2] = m_abtRecvBuf[SIZE_HEAD + 4 + (SIZE_INFOGROUP * ADDBOOK_MAX_GROUP) + (iLoop * SIZE_INFODEVICE) + OFFSET_DEVICE_INFO_MAC_ADDRESS + iLoop2] & 0xFF;
            }

            strRet = String.format("%02X", alTemp[0]) + ":" +
                    String.format("%02X", alTemp[1]) + ":" +
                    String.format("%02X", alTemp[2]) + ":" +
                    String.format("%02X", alTemp[3]) + ":" +
                    String.format("%02X", alTemp[4]) + ":" +
                    String.format("%02X", alTemp[5]);

            return strRet;
        }

        /**
         * Resets only the header and result fields. The buffer bytes, the counts and the lists are
         * kept for the next request.
         */
        public void ClearBuffer(){
            m_iMarker = 0;
            m_iSizePacketTotal = 0;
            m_iSizePayload = 0;
            m_iCommand = 0;
            m_iCodeResult = 0;
            m_iCodeRequest = 0;
        }

    }
}
