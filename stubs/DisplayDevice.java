/*
 * Stand-in for the navigation display device; it is not the device itself. Run it with
 * `java stubs/DisplayDevice.java`. It listens on 127.0.0.1:50007, serves one client at a time,
 * prints the time sync and each data packet it reads, and answers as the library expects: an
 * approval 7A 03 with a 12-byte UID after the time sync, an ack 7A 04 for each packet, an alive
 * 7A 05 every three seconds. On the disconnect 7A 06 it closes the link and waits for the next.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DisplayDevice
{
    private static final String[] UNIT_SYSTEMS = { "IMPERIAL", "METRIC" };

    public static void main(String[] args) throws IOException
    {
        byte[] uid = new byte[12];
        new SecureRandom().nextBytes(uid);
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        try (ServerSocket server = new ServerSocket(50007, 1, InetAddress.getLoopbackAddress()))
        {
            System.out.println("device listening on " + server.getLocalSocketAddress() + ", UID " + Arrays.toString(uid));
            while (true)
            {
                try (Socket link = server.accept())
                {
                    System.out.println("client connected from " + link.getRemoteSocketAddress());
                    OutputStream out = link.getOutputStream();
                    var alive = timer.scheduleAtFixedRate(() -> send(out, new byte[] { 0x7A, 0x05 }), 3, 3, TimeUnit.SECONDS);
                    try
                    {
                        serve(new DataInputStream(link.getInputStream()), out, uid);
                    }
                    catch (EOFException e)
                    {
                        System.out.println("client closed the link");
                    }
                    catch (IOException e)
                    {
                        System.out.println("link lost: " + e);
                    }
                    alive.cancel(false);
                }
            }
        }
    }

    private static void serve(DataInputStream in, OutputStream out, byte[] uid) throws IOException
    {
        while (true)
        {
            int start = in.readUnsignedByte();
            if (start != 0x7A)
            {
                System.out.printf("skipped byte %02X%n", start);
                continue;
            }
            int type = in.readUnsignedByte();
            switch (type)
            {
            case 0x01:
                byte[] sync = new byte[4];
                in.readFully(sync);
                System.out.printf("time sync: hour %d minute %d%n", sync[1], sync[2]);
                send(out, ack(type));
                byte[] approval = Arrays.copyOf(new byte[] { 0x7A, 0x03 }, 14);
                System.arraycopy(uid, 0, approval, 2, 12);
                send(out, approval);
                break;
            case 0x02:
                byte[] data = new byte[26];
                data[0] = 0x7A;
                data[1] = 0x02;
                in.readFully(data, 2, 24);
                printData(data);
                send(out, ack(type));
                break;
            case 0x06:
                System.out.println("disconnect received, closing the link");
                return;
            default:
                System.out.printf("unknown packet type %02X%n", type);
            }
        }
    }

    private static void printData(byte[] data)
    {
        int sum = 0;
        for (int i = 2; i < 24; i++)
        {
            sum += data[i] & 0xFF;
        }
        int checksum = littleEndian(data, 24, 2);
        System.out.printf("data: primary %s, secondary %s, flag %d, speed %d, distance %d, maneuver %d,"
                + " time value %d, time mask 0x%04X, hour %d, minute %d, format %d, odometer %d, signal %d,"
                + " enabled %d, checksum %d %s%n",
                unitSystem(data[2]), unitSystem(data[3]), data[4], data[6] & 0xFF, littleEndian(data, 7, 4),
                data[11], data[12], littleEndian(data, 13, 2), data[15], data[16], data[17],
                littleEndian(data, 18, 4), data[22], data[23], checksum,
                (sum & 0xFFFF) == checksum ? "matches" : "MISMATCH (computed " + sum + ")");
    }

    private static String unitSystem(byte value)
    {
        return value >= 0 && value < UNIT_SYSTEMS.length ? UNIT_SYSTEMS[value] : "unknown " + value;
    }

    private static int littleEndian(byte[] data, int offset, int length)
    {
        int value = 0;
        for (int i = length - 1; i >= 0; i--)
        {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return length == 2 ? value & 0xFFFF : value;
    }

    /** Ack 7A 04 whose first byte is the acknowledged packet's type, numbered as Packet.PacketType does */
    private static byte[] ack(int type)
    {
        return new byte[] { 0x7A, 0x04, (byte) type, 0, 0 };
    }

    private static void send(OutputStream out, byte[] packet)
    {
        synchronized (out)
        {
            try
            {
                out.write(packet);
                out.flush();
            }
            catch (IOException e)
            {
                // the reader sees the lost link
            }
        }
    }
}
