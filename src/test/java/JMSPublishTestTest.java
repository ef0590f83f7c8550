/*
 * Tests the JMSPublishTest program by running it in a child JVM with this test's own classpath,
 * then checking its exit code and merged output. One test starts the Router program on port 4001
 * and subscribes to the topic before publishing. It then checks the received message's Type
 * property. The other tests check the exit codes for wrong usage, an unresolvable host and a
 * listener that never answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

public class JMSPublishTestTest
{
  /**
   * Holds the merged stdout and stderr of the most recent run call, so each assertion on it must
   * follow that call.
   */
  private String output;

  private static Process start( String... args ) throws Exception
  {
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
    command.addAll(List.of(args));
    return new ProcessBuilder(command).redirectErrorStream(true).start();
  }

  private int run( String... args ) throws Exception
  {
    Process process = start(args);
    // Reads everything before waitFor, so a full pipe buffer cannot stall the child.
    output = new String(process.getInputStream().readAllBytes());
    return process.waitFor();
  }

  @Test
  public void publishesTheTypedMessage() throws Exception
  {
    Process router = start("Router");
    try
    {
      // Waits for the router's start, retrying for about 20 s.
      Connection connection = new ActiveMQConnectionFactory("failover:(tcp://localhost:4001)?startupMaxReconnectAttempts=20&maxReconnectDelay=1000").createConnection();
      connection.start();
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      // Subscribes before the publisher runs, since a non-durable topic subscriber gets only
      // messages published after it exists.
      MessageConsumer consumer = session.createConsumer(session.createTopic("testtopic"));
      assertEquals(0, run("JMSPublishTest", "localhost", "testtopic"));
      assertTrue(output, output.contains("Publishing message of type SDCTToolTestingJMSIgnoreMe...OK"));
      assertEquals("SDCTToolTestingJMSIgnoreMe", consumer.receive(10000).getStringProperty("Type"));
      connection.close();
    }
    finally
    {
      // Waits for the router to exit so port 4001 is free for later tests, such as the one that
      // binds it directly.
      router.destroy();
      router.waitFor();
    }
  }

  @Test
  public void wrongArgumentCountPrintsUsage() throws Exception
  {
    assertEquals(1, run("JMSPublishTest", "localhost"));
    assertTrue(output.startsWith("Usage: java JMSPublishTest <jmsrouter-dns-name> <topic>"));
  }

  @Test
  public void unreachableRouterIsANamingFailure() throws Exception
  {
    // The .invalid domain never resolves, so context creation fails and exit code 6 is expected.
    assertEquals(6, run("JMSPublishTest", "nosuchhost.invalid", "testtopic"));
    assertTrue(output, output.contains("Could not create context and topic!"));
  }

  @Test
  public void silentRouterIsAJMSFailure() throws Exception
  {
    // Binds port 4001 but never accepts or replies, and the program is expected to exit with 5.
    try (ServerSocket silent = new ServerSocket(4001))
    {
      assertEquals(5, run("JMSPublishTest", "localhost", "testtopic"));
    }
  }
}
