package standin.camera;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The stand-in camera's settings behind command 902: one XML document per path that the app's
 * setting screens read, starting from plain defaults. GET answers the stored document in an
 * HTTP-like reply; PUT merges the body into it (an element replaces the stored one of the same
 * name and ID; the stream list, sent one stream at a time, is merged item by item) and answers a
 * ResponseStatus. Passwords that come in are used, not stored. PUTs without a body are actions;
 * a test mail is "sent" by printing it.
 */
class Settings {

    private static final String SYSTEM_TIME_FORMAT = "yyyyMMdd'T'HHmmss";

    private final Camera camera;
    private final Map<String, Document> documents = new LinkedHashMap<>();

    Settings(Camera camera) {
        this.camera = camera;
        reset();
    }

    /** The factory defaults. */
    final synchronized void reset() {
        String week = blocks(7);
        documents.clear();
        put("/System/Users/1", "<User Version=\"1.0\"><ID>1</ID><UserName>" + camera.user + "</UserName>"
                + "<UserLevel>Administrator</UserLevel><IPAddress>127.0.0.1</IPAddress><MACAddress>" + camera.wiredMac
                + "</MACAddress></User>");
        put("/System/Time", "<Time Version=\"1.0\"><DateTimeFormat>YYYYMMDDWhhmmss</DateTimeFormat>"
                + "<TimeFormat>24hour</TimeFormat><SystemTime></SystemTime></Time>");
        put("/System/NTP", "<NTP Version=\"1.0\"><Enable>false</Enable><ServerName>pool.ntp.org</ServerName>"
                + "<TimeZone>CST-00:00:00</TimeZone><TimeSyncInterval>1</TimeSyncInterval></NTP>");
        put("/System/DST", "<DST Version=\"1.0\"><Enable>false</Enable><Mode>week</Mode><TimeDifference>3600</TimeDifference>"
                + "<DateModeStart>20250330T020000</DateModeStart><DateModeStop>20251026T030000</DateModeStop>"
                + "<WeekModeStart>3-5-0-2-0-0</WeekModeStart><WeekModeStop>10-5-0-3-0-0</WeekModeStop></DST>");
        put("/Images/1/IrCutFilter", "<IrCutFillter Version=\"1.0\"><Mode>passivity</Mode><DayStartTime>07:00</DayStartTime>"
                + "<DayEndTime>19:00</DayEndTime><Sensitivity>50</Sensitivity><SwitchTime>5</SwitchTime>"
                + "<IrCutReverse>positive</IrCutReverse><ColorLastTime>30</ColorLastTime><ImageMode>normal</ImageMode>"
                + "<VariableInfraredThreshold>50</VariableInfraredThreshold><VariableWhiteThreshold>50</VariableWhiteThreshold>"
                + "<EnableLight>true</EnableLight></IrCutFillter>");
        put("/Images/1/Basic", "<Basic Version=\"1.0\"><powerLineFrequencyMode>50HZ</powerLineFrequencyMode>"
                + "<NoiseReduce>true</NoiseReduce><BLC>false</BLC><WDR>false</WDR><FlipMode>close</FlipMode></Basic>");
        put("/Images/1/Color", "<Color Version=\"1.0\"><Mode>standard</Mode><Brightness>50</Brightness><Contrast>50</Contrast>"
                + "<Saturation>50</Saturation><Hue>50</Hue><Sharpness>50</Sharpness></Color>");
        put("/Streams/1", "<Stream Version=\"1.0\"><ID>1</ID><StreamCapability Version=\"1.0\">"
                + "<MainStreamCapabilityList Version=\"1.0\">"
                + capability("MainStreamCapability", 1, 640, 480, capability("StreamCapability", 1, 320, 240, ""))
                + capability("MainStreamCapability", 2, 320, 240, capability("StreamCapability", 1, 320, 240, ""))
                + "</MainStreamCapabilityList><CodecCapabilityList Version=\"1.0\"><streamCodecCapability>"
                + "<ID>1</ID><Codec>H.264</Codec></streamCodecCapability></CodecCapabilityList></StreamCapability>"
                + "<StreamConfigList Version=\"1.0\">" + streamConfig(1, 320, 240, 1024) + streamConfig(2, 320, 240, 512)
                + "</StreamConfigList></Stream>");
        put("/Pictures/1/OSD", "<OSD Version=\"1.0\"><DisplayName Version=\"1.0\"><Enable>true</Enable><PosX>10</PosX>"
                + "<PosY>10</PosY><Name>IPC-StandIn</Name></DisplayName><DisplayTime Version=\"1.0\"><Enable>true</Enable>"
                + "<PosX>400</PosX><PosY>10</PosY></DisplayTime></OSD>");
        put("/Pictures/1/Mosaic", "<Mosaic Version=\"1.0\"><Enable>false</Enable><MosaicRegionList Version=\"1.0\"/></Mosaic>");
        put("/Pictures/1/Motion", "<Motion Version=\"1.0\">" + detection(week) + "</Motion>");
        put("/Pictures/1/PeopleDetect", "<PeopleDetect Version=\"1.0\">" + detection(week)
                + "<Track>false</Track><PeopleDetectRegionList Version=\"1.0\"/></PeopleDetect>");
        put("/Snapshot/TimedCaptureCfg", "<TimedCaptureConfig Version=\"1.0\"><TimedCaptureFTP Version=\"1.0\"><Enable>false</Enable>"
                + "<TimeInterval>60</TimeInterval></TimedCaptureFTP><TimedCaptureSD Version=\"1.0\"><Enable>false</Enable>"
                + "<TimeInterval>60</TimeInterval></TimedCaptureSD></TimedCaptureConfig>");
        put("/Record/1/RecordSchedule", "<RecordSchedule Version=\"1.0\"><StreamType>main</StreamType><Schedule Version=\"1.0\">"
                + "<AllDay>true</AllDay>" + week + "</Schedule></RecordSchedule>");
        put("/Network/Interfaces/1", "<Interface Version=\"1.0\"><ID>1</ID><NetworkCardMode>None</NetworkCardMode>"
                + "<IPAddress Version=\"1.0\"><ipVersion>v4</ipVersion><ipAddress>127.0.0.1</ipAddress>"
                + "<SubnetMask>255.0.0.0</SubnetMask><Gateway>127.0.0.1</Gateway><MacAddress>" + camera.wiredMac + "</MacAddress>"
                + "<IPAdaptive>false</IPAdaptive><DHCP Version=\"1.0\"><Enable>true</Enable><Status>on</Status></DHCP>"
                + "<DNS Version=\"1.0\"><Enable>true</Enable><PrimaryDNS>127.0.0.1</PrimaryDNS><SecondaryDNS></SecondaryDNS>"
                + "</DNS></IPAddress></Interface>");
        put("/Network/FTP", "<FTP Version=\"1.0\"><Enable>false</Enable><UserName></UserName><IPAddress></IPAddress><Port>21</Port>"
                + "<TransferContentTypeMask>01</TransferContentTypeMask><FTPMode>Passive</FTPMode>"
                + "<StorageDirectory>/</StorageDirectory><Status>disconnected</Status></FTP>");
        put("/Network/Email", "<EMail Version=\"1.0\"><Enable>false</Enable><SMTPServer></SMTPServer><SMTPPort>25</SMTPPort>"
                + "<SMTPAuthMethod>None</SMTPAuthMethod><SenderEmailAddress></SenderEmailAddress>"
                + "<AttachedSnapshot>false</AttachedSnapshot><ConfigMode>custom</ConfigMode><RefreshIntervals>60</RefreshIntervals>"
                + "<Topic>Alarm</Topic><Message>Motion detected</Message><SMTPTLSConfig Version=\"1.0\"><SMTPTLS>off</SMTPTLS>"
                + "</SMTPTLSConfig><ReceiverList Version=\"1.0\"/></EMail>");
        resetDisk();
    }

    private void resetDisk() {
        put("/Disk", "<DiskList Version=\"1.0\"><Disk Version=\"1.0\"><DiskID>1</DiskID><DiskTypeName>SD</DiskTypeName>"
                + "<TotalCapacity>30436</TotalCapacity><AvailableCapacity>30436</AvailableCapacity>"
                + "<DiskStorageType>record</DiskStorageType><DiskStorageAttribute>writting</DiskStorageAttribute>"
                + "<PictureCapacityPercent>10</PictureCapacityPercent><RecordCapacityPercent>90</RecordCapacityPercent>"
                + "<DiskFormatStatus>finish</DiskFormatStatus></Disk></DiskList>");
    }

    private static String blocks(int days) {
        StringBuilder list = new StringBuilder("<TimeBlockList Version=\"1.0\">");
        for (int day = 0; day < days; day++) {
            list.append("<TimeBlock_").append(day).append('>');
            for (int hour = 0; hour < 24; hour++) {
                list.append("FF");
            }
            list.append("</TimeBlock_").append(day).append('>');
        }
        return list.append("</TimeBlockList>").toString();
    }

    private static String capability(String name, int id, int width, int height, String inner) {
        String sub = inner.isEmpty() ? "" : "<SubStreamCapabilityList Version=\"1.0\">" + inner + "</SubStreamCapabilityList>";
        return "<" + name + "><ID>" + id + "</ID><ResolutionWidth>" + width + "</ResolutionWidth><ResolutionHeigth>" + height
                + "</ResolutionHeigth><MaxFrameRate>25</MaxFrameRate>" + sub + "</" + name + ">";
    }

    private static String streamConfig(int id, int width, int height, int bitrate) {
        return "<StreamConfig><ID>" + id + "</ID><StreamType>VideoAndAudio</StreamType><VideoCodecType>H.264</VideoCodecType>"
                + "<ResolutionWidth>" + width + "</ResolutionWidth><ResolutionHeigth>" + height + "</ResolutionHeigth>"
                + "<FrameRate>25</FrameRate><BitrateType>VBR</BitrateType><Bitrate>" + bitrate + "</Bitrate>"
                + "<FixedQuality>2</FixedQuality><keyFrameInterval>50</keyFrameInterval></StreamConfig>";
    }

    private static String detection(String week) {
        return "<Enable>false</Enable><Senstive>middle</Senstive><Trigger Version=\"1.0\">"
                + "<AlarmOut Version=\"1.0\"><Enable>false</Enable><AlarmOutMask>1</AlarmOutMask></AlarmOut>"
                + "<Snapshot Version=\"1.0\"><Enable>true</Enable><SnapshotMask>1</SnapshotMask></Snapshot>"
                + "<Record Version=\"1.0\"><Enable>true</Enable><RecordMask>1</RecordMask></Record></Trigger>"
                + "<Schedule Version=\"1.0\"><AllDay>true</AllDay>" + week + "</Schedule>";
    }

    private void put(String path, String xml) {
        try {
            documents.put(path, DocumentHelper.parseText("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml));
        } catch (DocumentException e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** Answers one 902 request: "GET /path", or "PUT /path" with "\r\n\r\n" and an XML body. */
    synchronized String http(Camera.Connection connection, String request) {
        int split = request.indexOf("\r\n\r\n");
        String[] line = (split < 0 ? request : request.substring(0, split)).trim().split(" +");
        String body = split < 0 ? "" : request.substring(split + 4).trim();
        String path = line.length > 1 ? line[1] : "";
        Document stored = documents.get(path);
        if ("GET".equals(line[0])) {
            if (stored == null) {
                return response(404, "Not Found", path);
            }
            if ("/System/Time".equals(path)) {
                stored.getRootElement().element("SystemTime").setText(new SimpleDateFormat(SYSTEM_TIME_FORMAT, Locale.ENGLISH).format(camera.now()));
            }
            return reply(200, "OK", stored.asXML());
        }
        if (!"PUT".equals(line[0])) {
            return response(405, "Method Not Allowed", path);
        }
        if (path.equals("/System/FactoryDefault") || path.equals("/System/FactoryDefaultV2")) {
            reset();
            camera.password = camera.initialPassword;
        } else if (path.equals("/Record/Format/Call")) {
            camera.recordStart = camera.now();
            resetDisk();
        } else if (path.matches("/System/\\d+/RemoteForceIFrame")) {
            connection.forceIFrame();
        } else if (path.equals("/System/SendTestEmail")) {
            Element mail = documents.get("/Network/Email").getRootElement();
            List<String> to = new ArrayList<>();
            for (Element receiver : mail.element("ReceiverList").elements()) {
                to.add(receiver.elementText("EmailAddress"));
            }
            System.out.println("Camera " + camera.did + ": test mail \"" + mail.elementText("Topic") + "\" from "
                    + mail.elementText("SenderEmailAddress") + " to " + to + " through " + mail.elementText("SMTPServer")
                    + ":" + mail.elementText("SMTPPort"));
        } else if (!path.equals("/System/Reboot")) {
            if (stored == null) {
                return response(404, "Not Found", path);
            }
            Element incoming;
            try {
                incoming = DocumentHelper.parseText(body).getRootElement();
            } catch (DocumentException e) {
                return response(400, "Bad Request", path);
            }
            String newPassword = incoming.elementText("Password");
            if ("/System/Users/1".equals(path) && newPassword != null && !newPassword.isEmpty()) {
                camera.password = newPassword;
            }
            removePasswords(incoming);
            if (incoming.getName().equals(stored.getRootElement().getName())) {
                merge(stored.getRootElement(), incoming);
            } else {
                documents.put(path, DocumentHelper.createDocument(incoming.createCopy()));
            }
            if ("/System/Time".equals(path)) {
                setClock(documents.get(path).getRootElement().elementText("SystemTime"));
            }
        }
        return response(200, "OK", path);
    }

    private void setClock(String systemTime) {
        try {
            camera.clockOffset = new SimpleDateFormat(SYSTEM_TIME_FORMAT, Locale.ENGLISH).parse(systemTime).getTime()
                    - System.currentTimeMillis();
        } catch (ParseException | NullPointerException e) {
            // a time the camera cannot read leaves its clock as it was
        }
    }

    private static void merge(Element stored, Element incoming) {
        for (Element child : incoming.elements()) {
            Element match = null;
            for (Element old : stored.elements(child.getName())) {
                if (Objects.equals(old.elementText("ID"), child.elementText("ID"))) {
                    match = old;
                    break;
                }
            }
            List<Element> items = child.elements();
            boolean list = !items.isEmpty() && items.get(0).element("ID") != null && child.getName().startsWith("Stream");
            if (match != null && list) {
                merge(match, child);
            } else if (match != null) {
                List<Node> content = stored.content();
                content.set(content.indexOf(match), child.createCopy());
            } else {
                stored.add(child.createCopy());
            }
        }
    }

    private static void removePasswords(Element element) {
        for (Element child : new ArrayList<>(element.elements())) {
            if (child.getName().endsWith("Password")) {
                element.remove(child);
            } else {
                removePasswords(child);
            }
        }
    }

    /** The text at names below the root of a document (first match at each step), or "". */
    synchronized String text(String path, String... names) {
        Element element = documents.get(path).getRootElement();
        for (String name : names) {
            element = element == null ? null : element.element(name);
        }
        return element == null ? "" : element.getTextTrim();
    }

    int number(String path, int fallback, String... names) {
        try {
            return Integer.parseInt(text(path, names));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String response(int code, String reason, String path) {
        return reply(code, reason, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResponseStatus Version=\"1.0\"><RequestURL>"
                + path + "</RequestURL><StatusCode>" + (code == 200 ? 0 : code) + "</StatusCode><StatusString>" + reason
                + "</StatusString></ResponseStatus>");
    }

    private static String reply(int code, String reason, String xml) {
        return "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: application/xml; charset=UTF-8\r\nContent-Length: "
                + xml.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + xml;
    }
}
