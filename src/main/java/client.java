/*
 * Connects to a server on this machine at port 4005 and prints incoming lines on a getMsg thread.
 * It forwards each console line until "bye" or end of input, then waits for that thread and closes
 * everything.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * main中是核心代码
 * client与服务器需同时运行，先启动服务器
 */
public class client {
    public static void main(String args[]){
        String msg="";
        try {
            System.out.println("开始连接服务器...");
            Socket s=new Socket("127.0.0.1",4005);
            Thread t=new Thread(new getMsg(s));
            t.start();
            BufferedReader local=new BufferedReader(new InputStreamReader(System.in));
            PrintWriter ps=new PrintWriter(s.getOutputStream(),true);
            // "bye" is sent before the loop stops, so the server's reader ends too.
            while(!msg.equals("bye")){
                msg=local.readLine();
                if(msg==null){
                    break;
                }
                ps.println(msg);
            }
            if(!s.isClosed()){
                // Makes the reader thread's readLine return null, so join cannot hang if the
                // server never sends "bye".
                s.shutdownInput();
            }
            t.join();
            ps.close();
            local.close();
            s.close();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
