import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * 从Socket读取对方发来的消息并打印，收到"bye"时结束
 */
public class getMsg implements Runnable {
    Socket s;
    String msg="";
    public getMsg(Socket s){
        this.s=s;
    }
    @Override
    public void run() {
        try {
            BufferedReader br=new BufferedReader(new InputStreamReader(s.getInputStream()));
            // Stops after printing a received "bye", or when the peer closes the connection or this
            // side shuts its input, and readLine returns null.
            while(!msg.equals("bye")){
                msg=br.readLine();
                if(msg==null){
                    break;
                }
                System.out.println("收到消息："+msg);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
