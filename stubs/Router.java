// Stand-in for a SwiftMQ router, which no registry here serves: an ActiveMQ broker on the
// router's port 4001 that does the messaging, running until it is stopped.
import org.apache.activemq.broker.BrokerService;

public class Router
{
  public static void main( String[] args ) throws Exception
  {
    BrokerService broker = new BrokerService();
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.addConnector("tcp://localhost:4001");
    broker.start();
    broker.waitUntilStopped();
  }
}
