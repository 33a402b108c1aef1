/*
 * Tests BeanHandler against jars built on the fly in a temporary folder from this test's own
 * compiled classes, with optional per-entry manifest sections. Bean listing is checked against the
 * manifest's Java-Bean attribute, which counts whatever the case of its name and value. The
 * property and method queries are checked on the nested sample classes directly. Each query is
 * used as a caller would: ask for a count, size the arrays by it, then have the info call fill
 * them and return how many it filled.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BeanHandlerTest
{
  /**
   * Mixes plain, boolean and indexed accessors with two methods that are not accessors, so both
   * the property and the method queries have something to find.
   */
  public static class Pet
  {
    public String getName() { return null; }
    public void setName(String name) { }
    public boolean isHungry() { return false; }
    public int getAge() { return 0; }
    public String getTag(int index) { return null; }
    public void setTag(int index, String tag) { }
    public void feed(int grams, String food) { }
    public String speak() { return null; }
  }

  /**
   * Has no members of its own, and the manifest marks it Java-Bean False, so it must not be
   * listed.
   */
  public static class Plain { }

  // Properties whose names end others' names: only their own accessors count
  public static class Person
  {
    public String getName() { return null; }
    public String getFirstName() { return null; }
    public void setFirstName(String name) { }
    public int getScore(int index) { return 0; }
    public String getHighScore(int index) { return null; }
    public void setHighScore(int index, String score) { }
  }

  /**
   * Each test gets a fresh folder that is removed afterwards, so jars from one test never reach
   * another.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * JUnit makes a new test instance for each test method, so every test starts with an unused
   * handler.
   */
  BeanHandler handler = new BeanHandler();

  // Writes a jar holding the named test classes; the manifest text, when given, follows its main section
  File jar(String sections, String... classes) throws Exception
  {
    File file = tmp.newFile();
    FileOutputStream out = new FileOutputStream(file);
    // With no sections the jar gets no manifest at all; otherwise the blank line after
    // Manifest-Version ends the main section, so each Name block becomes a per-entry section.
    JarOutputStream jos = sections == null ? new JarOutputStream(out)
      : new JarOutputStream(out, new Manifest(new ByteArrayInputStream(
          ("Manifest-Version: 1.0\n\n" + sections).getBytes("UTF-8"))));
    for (String name : classes)
    {
      jos.putNextEntry(new JarEntry(name + ".class"));
      // The test classes are in the default package, so each class file, nested ones included,
      // sits at the classpath root under the same name that the entry and the manifest use.
      try (InputStream in = getClass().getResourceAsStream("/" + name + ".class"))
      {
        in.transferTo(jos);
      }
    }
    jos.close();
    return file;
  }

  @Test
  public void listsTheBeansTheManifestMarksAndFindsThemByName() throws Exception
  {
    File file = jar("Name: BeanHandlerTest$Plain.class\nJava-Bean: False\n\n"
      + "Name: BeanHandlerTest$Pet.class\njava-bean: TRUE\n\n"
      + "Name: BeanHandlerTest.class\nJava-Bean: True\n\n",
      "BeanHandlerTest", "BeanHandlerTest$Plain", "BeanHandlerTest$Pet");

    handler.setJarPath(file.getPath());
    assertEquals(file.getPath(), handler.getJarPath());
    assertEquals(2, handler.getBeanCount());
    assertEquals("BeanHandlerTest", handler.getBeanName(0));
    assertEquals("BeanHandlerTest$Pet", handler.getBeanName(1));
    // Index 2 is past the two listed beans, and Plain is in the jar but is not a bean.
    assertNull(handler.getBeanName(2));
    assertEquals(1, handler.getBeanIndex("BeanHandlerTest$Pet"));
    assertEquals(-1, handler.getBeanIndex("BeanHandlerTest$Plain"));

    // The bean's name loads from the jar and comes back from getClassName
    URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, null);
    // With a null parent, the class can only come from the jar, not from the test classpath.
    Class cls = loader.loadClass(handler.getBeanName(1));
    assertEquals("BeanHandlerTest$Pet", handler.getClassName(cls));
  }

  @Test
  public void unreadableJarListsNoBeansAndJarWithoutManifestIsRead() throws Exception
  {
    // The first, good jar leaves one bean, so the zero count below shows that a failed read clears
    // the old list.
    handler.enumJavaBeans(jar("Name: BeanHandlerTest$Pet.class\nJava-Bean: True\n\n", "BeanHandlerTest$Pet").getPath());
    assertEquals(1, handler.getBeanCount());

    String missing = new File(tmp.getRoot(), "missing.jar").getPath();
    assertFalse(handler.enumJavaBeans(missing));
    // The path is recorded even when the read fails.
    assertEquals(missing, handler.getJarPath());
    assertEquals(0, handler.getBeanCount());
    assertEquals(-1, handler.getBeanIndex("BeanHandlerTest$Pet"));

    // An empty file is not a jar, while a jar with no manifest reads fine but marks nothing as a
    // bean.
    assertFalse(handler.enumJavaBeans(tmp.newFile("text.jar").getPath()));
    assertTrue(handler.enumJavaBeans(jar(null, "BeanHandlerTest$Pet").getPath()));
    assertEquals(0, handler.getBeanCount());
  }

  /**
   * Formats each property as type, name and flag sum, and checks that the info call fills exactly
   * as many slots as the count promised.
   */
  List<String> properties(Class cls) throws Exception
  {
    int count = handler.getPropertyCount(cls);
    String types[] = new String[count], names[] = new String[count];
    int typemod[] = new int[count];
    assertEquals(count, handler.getPropertyInfo(cls, count, types, names, typemod));

    List<String> got = new ArrayList<String>();
    for (int i = 0; i < count; i++)
      got.add(types[i] + " " + names[i] + " " + typemod[i]);
    return got;
  }

  @Test
  public void describesPropertiesWithTheirAccessorFlags() throws Exception
  {
    // Flags add up from get 1, set 2, is 4, indexed get 8 and indexed set 16, so name 3 is get
    // plus set and tag 24 is indexed get plus set; class comes from Object's getClass, and the
    // list is expected in name order.
    assertEquals(Arrays.asList("int age 1", "java.lang.Class class 1", "boolean hungry 4",
      "java.lang.String name 3", "java.lang.String tag 24"), properties(Pet.class));
    // name stays at 1 despite setFirstName, and score stays at 8 despite setHighScore.
    assertEquals(Arrays.asList("java.lang.Class class 1", "java.lang.String firstName 3",
      "java.lang.String highScore 24", "java.lang.String name 1", "int score 8"), properties(Person.class));
  }

  @Test
  public void listsOtherMethodsWithTheirParameterTypes() throws Exception
  {
    int count = handler.getMethodCount(Pet.class);
    String names[] = new String[count], types[] = new String[count];
    int index[] = new int[count];
    assertEquals(count, handler.getMethodInfo(Pet.class, count, names, types, index));

    List<String> list = Arrays.asList(names);
    assertTrue(list.containsAll(Arrays.asList("feed", "speak", "toString")));
    for (String name : list)
      assertFalse(name, name.startsWith("get") || name.startsWith("set") || name.startsWith("is"));

    int feed = list.indexOf("feed");
    assertEquals("void", types[feed]);
    assertEquals("java.lang.String", types[list.indexOf("speak")]);

    String pnames[] = new String[2], ptypes[] = new String[2];
    // The parameter calls take the method's entry from index, not its position in names.
    assertEquals(2, handler.getParameterCount(Pet.class, index[feed]));
    assertEquals(2, handler.getParameterInfo(Pet.class, index[feed], 2, pnames, ptypes));
    assertArrayEquals(new String[] { "int", "java.lang.String" }, ptypes);

    // A method index past the bean's methods has no parameters
    assertEquals(0, handler.getParameterCount(Pet.class, 1000));
    assertEquals(0, handler.getParameterInfo(Pet.class, 1000, 2, pnames, ptypes));
  }
}
