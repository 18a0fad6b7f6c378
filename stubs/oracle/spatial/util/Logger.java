// Stand-in for the vendor's spatial logger, onto java.util.logging.
package oracle.spatial.util;

public class Logger
{
  private final java.util.logging.Logger m_logger;

  private Logger(java.util.logging.Logger logger)
  {
    m_logger = logger;
  }

  public static Logger getLogger(String name)
  {
    return new Logger(java.util.logging.Logger.getLogger(name));
  }

  public void info(Object message)
  {
    m_logger.info(String.valueOf(message));
  }

  public void error(Object message)
  {
    m_logger.severe(String.valueOf(message));
  }

  public void debug(Object message)
  {
    m_logger.fine(String.valueOf(message));
  }
}
