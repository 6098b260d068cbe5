/*
 * RankingServer: a stand-in for the game's online ranking server, for tests and local play. The
 * real server is not rebuilt; this one answers the packets GameCanvas.java sends (sendUserInfo,
 * sendBestScore, sendNickname, requestNameList, requestRankEntry, sendFinish) as its handleMessage,
 * readPlayerNames and readRankEntry read them, and keeps ids, nicknames and best scores in memory.
 *
 *   java stubs/RankingServer.java [port] [--no-message]
 *
 * Listens on 127.0.0.1, port 17001 by default, and first prints "RankingServer listening on
 * ADDR:PORT". --no-message answers 222 with 224 (the game goes straight to its table) instead of 223.
 *
 * Packets both ways: [u16 length incl. these 2 bytes][u8 command][body], big-endian. Per ranking
 * type (codes 10082..10087 = types 0..5) the game sends, and gets:
 *   200 [i32 code][u16 100][u8 n][id, decimal or "RegUser"][u8 4]["mini"] -> 201 [u8 n+1][decimal id][u8 0]
 *   203 [u8 2][i32 best score][i32 player][i32 0][i32 0][i32 0]           -> 204
 *   219 [u8 n][nickname]                                                   -> 220
 *   212 [u8 0][u8 1][u8 35][i32 1][i32 3] -> 214 [u8 0][u8 1][u8 35][u8 count 1..3][i32 players]
 *                                            count x ([u8 n][name][i32 score][i32 rank][u8 0])
 *   213 [u8 0][u8 1][u8 33][u8 0][u8 0][u8 n][id]
 *                                         -> 214 [u8 0][u8 1][u8 33][u8 1][i32 rank][u8 n][name][i32 score][u8 n][name]
 * and at the end 222 [u8 1] -> 223 [u16 n][text, '&' breaks a line] or 224.
 * Anything else (malformed, out of order) gets [00 03 00], a command the game does not know, which
 * shows its error screen; then the connection is closed.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class RankingServer {
    static final Map<Integer, String> names = new HashMap<>();
    static final List<Map<Integer, Integer>> best = new ArrayList<>(); // per type: id -> best score, first come first
    static int nextId = 1;
    static boolean message = true;

    public static void main(String[] args) throws IOException {
        int port = 17001;
        for (String a : args) {
            if (a.equals("--no-message")) message = false;
            else port = Integer.parseInt(a);
        }
        for (int t = 0; t < 6; t++) best.add(new LinkedHashMap<>());
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("RankingServer listening on " + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static void serve(Socket socket) {
        int[] session = {-1, 0, 0}; // ranking type, user id of this type, id given to "RegUser" here
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int length;
                try {
                    length = in.readUnsignedShort();
                } catch (EOFException end) {
                    return;
                }
                byte[] packet = new byte[Math.max(length - 2, 0)];
                in.readFully(packet);
                byte[] reply;
                try {
                    reply = answer(new DataInputStream(new ByteArrayInputStream(packet)), session);
                } catch (IOException | RuntimeException e) {
                    System.out.println("rejected: " + e);
                    out.write(new byte[] {0, 3, 0});
                    return;
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("closed: " + e);
        }
    }

    static synchronized byte[] answer(DataInputStream rq, int[] session) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(buf);
        r.writeShort(0);
        int command = rq.readUnsignedByte();
        int type = session[0];
        if (command != 200 && command != 222 && type < 0) throw new IOException("no 200 before " + command);
        switch (command) {
        case 200: {
            type = session[0] = rq.readInt() - 10082;
            if (type < 0 || type > 5 || rq.readUnsignedShort() != 100) throw new IOException("bad 200");
            String id = text(rq);
            text(rq);
            int user = id.matches("[0-9]{1,9}") ? Integer.parseInt(id) : session[2] != 0 ? session[2] : nextId++;
            if (session[2] == 0) session[2] = user;
            session[1] = user;
            nextId = Math.max(nextId, user + 1);
            names.putIfAbsent(user, "Player" + user);
            byte[] digits = Integer.toString(user).getBytes(StandardCharsets.ISO_8859_1);
            r.writeByte(201);
            r.writeByte(digits.length + 1);
            r.write(digits);
            r.writeByte(0);
            break;
        }
        case 203: {
            rq.readUnsignedByte();
            int score = rq.readInt();
            rq.readInt();
            rq.readInt();
            rq.readInt();
            rq.readInt();
            best.get(type).merge(session[1], score, Math::max);
            r.writeByte(204);
            break;
        }
        case 219:
            names.put(session[1], text(rq));
            r.writeByte(220);
            break;
        case 212: {
            rq.skipBytes(3);
            int first = rq.readInt(), count = Math.min(rq.readInt(), 3);
            List<Integer> ids = ranking(type);
            int n = Math.min(count, ids.size() - first + 1);
            if (first < 1 || n < 1) throw new IOException("nothing to list");
            r.write(new byte[] {(byte) 214, 0, 1, 35, (byte) n});
            r.writeInt(ids.size());
            for (int i = first - 1; i < first - 1 + n; i++) {
                int id = ids.get(i);
                writeText(r, names.get(id));
                r.writeInt(best.get(type).get(id));
                r.writeInt(i + 1);
                writeText(r, "");
            }
            break;
        }
        case 213: {
            rq.skipBytes(5);
            String id = text(rq);
            int user = id.matches("[0-9]{1,9}") ? Integer.parseInt(id) : session[1];
            List<Integer> ids = ranking(type);
            r.write(new byte[] {(byte) 214, 0, 1, 33, 1});
            r.writeInt(ids.indexOf(user) + 1);
            writeText(r, names.getOrDefault(user, ""));
            r.writeInt(best.get(type).getOrDefault(user, 0));
            writeText(r, names.getOrDefault(user, ""));
            break;
        }
        case 222: {
            rq.readUnsignedByte();
            if (session[2] == 0) throw new IOException("222 before any 200");
            if (!message) {
                r.writeByte(224);
                break;
            }
            StringBuilder m = new StringBuilder("Thanks, " + names.get(session[2]) + "!");
            for (int t = 0; t < 6; t++)
                m.append("&Ranking ").append(t + 1).append(": #").append(ranking(t).indexOf(session[2]) + 1)
                        .append(" of ").append(ranking(t).size());
            byte[] b = m.toString().getBytes(StandardCharsets.ISO_8859_1);
            r.writeByte(223);
            r.writeShort(b.length);
            r.write(b);
            break;
        }
        default:
            throw new IOException("command " + command);
        }
        if (rq.available() != 0) throw new IOException(rq.available() + " stray bytes in " + command);
        System.out.println(command + " type " + type + " id " + session[1] + " name " + names.get(session[1]));
        byte[] reply = buf.toByteArray();
        reply[0] = (byte) (reply.length >> 8);
        reply[1] = (byte) reply.length;
        return reply;
    }

    /** Ids of one type, best score first; equal scores keep the order they were first sent in. */
    static List<Integer> ranking(int type) {
        List<Integer> ids = new ArrayList<>(best.get(type).keySet());
        ids.sort((a, b) -> Integer.compare(best.get(type).get(b), best.get(type).get(a)));
        return ids;
    }

    static String text(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedByte()];
        in.readFully(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    static void writeText(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.writeByte(b.length);
        out.write(b);
    }
}
