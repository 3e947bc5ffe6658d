/*
 * Listens on port 4005 and serves exactly one client. A getMsg thread prints incoming lines while
 * console lines are sent until "bye" or end of input. The listening socket is then closed.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 服务器端，接受一个客户端连接后双向收发消息
 */

public class server {

        public static void main(String args[]){
            try {
                String msg="";
                ServerSocket ss=new ServerSocket(4005);
                System.out.println("吴家好.服务器创建成功！");
                // Blocks until a client connects; no second accept follows.
                Socket c=ss.accept();
                Thread t=new Thread(new getMsg(c));
                t.start();
                System.out.println("客户端连接成功！");
                //本地消息读取
                BufferedReader local=new BufferedReader(new InputStreamReader(System.in));
                //向客户端发送消息的输出流
                PrintWriter ps=new PrintWriter(c.getOutputStream(),true);
                while(!msg.equals("bye")){
                    msg=local.readLine();
                    if(msg==null){
                        break;
                    }
                    // Autoflush on the PrintWriter pushes each line out as println runs.
                    ps.println(msg);
                }
                if(!c.isClosed()){
                    // Forces the reader's readLine to return null, so join returns even if the
                    // client never sends "bye".
                    c.shutdownInput();
                }
                t.join();
                ps.close();
                local.close();
                ss.close();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
}
