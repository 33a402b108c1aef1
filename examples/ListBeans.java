// The caller's part: lists the beans of a jar, or the one named, with their
// properties, methods and parameter types.
//   java -cp target/classes examples/ListBeans.java some.jar [BeanName]
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class ListBeans
{
  // Names of the property flag bits that getPropertyInfo sets
  static final String FLAGS[] = { "get", "set", "is", "get[]", "set[]", "is[]" };

  public static void main(String[] args) throws Exception
  {
    BeanHandler handler = new BeanHandler();
    // Only args[0] is required; running with no arguments throws ArrayIndexOutOfBoundsException
    // here.
    handler.setJarPath(args[0]);
    System.out.println("Jar: " + handler.getJarPath());

    if (handler.getBeanCount() == 0)
    {
      // setJarPath gives no answer: ask enumJavaBeans whether the jar could be read
      System.out.println(handler.enumJavaBeans(args[0]) ? "No beans in this jar" : "Cannot read this jar");
      return;
    }

    int first = 0, last = handler.getBeanCount();
    if (args.length > 1)
    {
      first = handler.getBeanIndex(args[1]);
      if (first < 0)
      {
        System.out.println("No bean named " + args[1]);
        return;
      }
      // A named bean narrows the loop to that one index, first to first + 1.
      last = first + 1;
    }

    // The loader reads the jar itself, so the bean names, such as BeanHandlerTest$Pet, load as
    // class names.
    URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() });
    for (int iBean = first; iBean < last; iBean++)
    {
      Class cls = loader.loadClass(handler.getBeanName(iBean));
      System.out.println("Bean " + handler.getClassName(cls));

      int count = handler.getPropertyCount(cls);
      String types[] = new String[count], names[] = new String[count];
      int typemod[] = new int[count];
      // Loop on the returned count, which is how many entries were filled, not on the array size.
      count = handler.getPropertyInfo(cls, count, types, names, typemod);
      for (int i = 0; i < count; i++)
      {
        String flags = "";
        for (int bit = 0; bit < FLAGS.length; bit++)
          if ((typemod[i] & (1 << bit)) != 0)
            flags += " " + FLAGS[bit];
        System.out.println("  property " + types[i] + " " + names[i] + " :" + flags);
      }

      count = handler.getMethodCount(cls);
      names = new String[count];
      types = new String[count];
      int index[] = new int[count];
      count = handler.getMethodInfo(cls, count, names, types, index);
      for (int i = 0; i < count; i++)
      {
        // index[i] is the handler's own method index, which the parameter calls take instead of a
        // position in names.
        int pcount = handler.getParameterCount(cls, index[i]);
        String pnames[] = new String[pcount], ptypes[] = new String[pcount];
        handler.getParameterInfo(cls, index[i], pcount, pnames, ptypes);
        System.out.println("  method " + types[i] + " " + names[i] + "(" + String.join(", ", ptypes) + ")");
      }
    }
  }
}
