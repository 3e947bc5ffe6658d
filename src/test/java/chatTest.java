/*
 * Runs the server and client classes as separate JVMs, writes lines to their standard input and
 * checks their output line by line. Each process gets a reader thread that queues every output
 * line for expect and also keeps the whole text for exit. connect must come first: it waits for
 * the server's ready line before starting the client. Every started process is recorded in progs,
 * so the After method can kill leftovers even after a timeout.
 */
import static org.junit.Assert.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import org.junit.After;
import org.junit.Test;

/**
 * 像README那样启动server和client，向其控制台写入，逐行检查其输出
 */
public class chatTest {
    static List<prog> progs=new ArrayList<>();

    static class prog {
        Process p;
        PrintWriter in;
        BlockingQueue<String> out=new LinkedBlockingQueue<>();
        StringBuffer all=new StringBuffer();
        Thread reader;
        prog(String cls) throws IOException {
            // Stderr is merged into stdout so exception traces land in the text that exit()
            // searches for "Exception".
            p=new ProcessBuilder(System.getProperty("java.home")+"/bin/java",
                    "-Dfile.encoding=UTF-8","-cp","target/classes",cls).redirectErrorStream(true).start();
            progs.add(this);
            // Autoflush makes each println reach the child at once; otherwise expect could wait
            // forever.
            in=new PrintWriter(new OutputStreamWriter(p.getOutputStream(),StandardCharsets.UTF_8),true);
            BufferedReader br=new BufferedReader(new InputStreamReader(p.getInputStream(),StandardCharsets.UTF_8));
            reader=new Thread(()->{
                try {
                    // The loop ends at end of stream, when the process exits; read errors just
                    // stop the thread.
                    for(String l;(l=br.readLine())!=null;){ all.append(l).append('\n'); out.add(l); }
                } catch (IOException e) {}
            });
            reader.start();
        }
        /**
         * take blocks with no limit, so only the test timeout bounds a missing line.
         */
        void expect(String line) throws InterruptedException { assertEquals(line,out.take()); }
        /**
         * Joining the reader ensures all holds every line before it is returned.
         */
        String exit() throws InterruptedException { p.waitFor(); reader.join(); return all.toString(); }
    }

    @After
    public void kill(){ for(prog x:progs) x.p.destroyForcibly(); progs.clear(); }

    prog[] connect() throws Exception {
        prog s=new prog("server");
        s.expect("吴家好.服务器创建成功！");
        prog c=new prog("client");
        c.expect("开始连接服务器...");
        s.expect("客户端连接成功！");
        return new prog[]{s,c};
    }

    // 一方输入bye后退出，另一方收到bye，再关闭其控制台输入后退出，双方都没有异常
    void endChat(prog ender, prog peer) throws Exception {
        ender.in.println("bye");
        peer.expect("收到消息：bye");
        assertFalse(ender.exit().contains("Exception"));
        // Closing stdin gives the peer end of input, which it needs in order to exit after
        // receiving bye.
        peer.in.close();
        assertFalse(peer.exit().contains("Exception"));
    }

    @Test(timeout=20000)
    public void serverEndsChat() throws Exception {
        prog[] sc=connect(); prog s=sc[0], c=sc[1];
        c.in.println("hello");
        c.in.println("");
        s.expect("收到消息：hello");
        s.expect("收到消息：");
        s.in.println("你好");
        c.expect("收到消息：你好");
        endChat(s,c);
    }

    @Test(timeout=20000)
    public void clientEndsChat() throws Exception {
        prog[] sc=connect();
        endChat(sc[1],sc[0]);
    }

    @Test(timeout=20000)
    public void clientWithoutServer() throws Exception {
        // With no server listening, the client's output must show a ConnectException.
        assertTrue(new prog("client").exit().contains("ConnectException"));
    }

    @Test(timeout=20000)
    public void getMsgStopsAfterBye() throws Exception {
        PrintStream old=System.out;
        ByteArrayOutputStream buf=new ByteArrayOutputStream();
        // Port 0 picks any free loopback port, so the test never clashes with the chat programs.
        try (ServerSocket ss=new ServerSocket(0,1,InetAddress.getLoopbackAddress());
             Socket s=new Socket(ss.getInetAddress(),ss.getLocalPort()); Socket peer=ss.accept()) {
            System.setOut(new PrintStream(buf,true,"UTF-8"));
            Thread t=new Thread(new getMsg(s));
            t.start();
            peer.getOutputStream().write("a\nbye\nafter\n".getBytes());
            // join returns only when getMsg stops, so "after" being absent proves reading ended at
            // bye.
            t.join();
        } finally {
            System.setOut(old);
        }
        // println ends lines with the platform separator, so the expected text is built with it.
        String n=System.lineSeparator();
        assertEquals("收到消息：a"+n+"收到消息：bye"+n,buf.toString("UTF-8"));
    }
}
