/*
 * Publishes one empty text message carrying a Type string property to a named topic on a JMS
 * router given on the command line, as a connectivity check. A watchdog thread started first exits
 * the VM with status 6 unless main interrupts it after publishing. Main looks up the connection
 * factory and topic through JNDI, then connects, publishes and closes. Exit statuses are 1 for
 * wrong usage, 6 for lookup failure or timeout, and 5 for any JMS error.
 */
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSPublishTest
{
  public static void main( String[] args )
  {
    InitialContext ctx = null;
    TopicConnectionFactory factory = null;
    TopicConnection connection = null;
    TopicSession session = null;
    Topic topic = null;
    TopicPublisher sender = null;
    TextMessage message = null;
    String type = "SDCTToolTestingJMSIgnoreMe";

    if (args.length != 2)
    {
      System.out.println("Usage: java JMSPublishTest <jmsrouter-dns-name> <topic>");
      System.exit(1);
    }

    String jmsrouter = new String(args[0]);
    String topicname = new String(args[1]);
    
    // Exits the VM if connecting and publishing take too long
    Thread thread = new Thread(new KillTimer(), "killThread");
    thread.start(); 

    System.out.println("Connecting to server " + jmsrouter + " on topic " + topicname + "...");

    Hashtable env = new Hashtable();
    env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.swiftmq.jndi.InitialContextFactoryImpl");
    env.put(javax.naming.Context.PROVIDER_URL, "smqp://" + jmsrouter + ":4001/" + "type=com.swiftmq.net.PlainSocketFactory;" + "timeout=3000;" + "maxretries=1;" + "retrydelay=10");

    try
    {
      ctx = new InitialContext(env);
      factory = (TopicConnectionFactory) ctx.lookup("ConnectionFactory");
      topic = (Topic) ctx.lookup(topicname);
      ctx.close();
    }
    catch (NamingException e)
    {
      System.out.print("Could not create context and topic!");
      e.printStackTrace();
      System.exit(6);
    }

    try
    {
      // factory is non-null here because a failed lookup has already exited the VM with status 6.
      connection = factory.createTopicConnection(); // no username or password here
      session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

      sender = session.createPublisher(topic);
      message = session.createTextMessage();

      message.setStringProperty("Type", type);

      System.out.print("Publishing message of type " + type + "...");
      sender.publish(message);
      System.out.println("OK");
    }
    catch (JMSException e)
    {
      e.printStackTrace();
      System.exit(5);
    }
    finally
    {
      if (connection != null)
      {
        try
        {
          connection.close();
        }
        catch (JMSException jmse)
        {
        }
      }
      // Interrupting ends the watchdog's sleep early. Without it, the non-daemon thread would keep
      // the VM alive until the 120000 ms timeout, then force exit status 6 even after a successful
      // publish.
      thread.interrupt();
    }
  }

  protected static class KillTimer implements Runnable
  {
    final static long TIMEOUT_MS = 120000L;

    public void run()
    {
      try
      {
        Thread.sleep(TIMEOUT_MS);
        System.out.print("Timeout during connect!");
        System.exit(6);
      }
      catch (InterruptedException e)
      {
        // Suppress exception.  Will get InterruptedException when connect returns normally.
      }
    }
  }
}
