import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class BeanHandler
{
  // Defines values for accessor types
  final static int TYP_NONE = 0;
  final static int TYP_GET  = 1;
  final static int TYP_SET  = 2;
  final static int TYP_IS   = 3;

  // The jar last handed to enumJavaBeans and the names of its beans
  String jarPath = null;
  Vector beanNames = new Vector();

  public boolean enumJavaBeans(String jarName)
  {
    String name;
    Attributes attr;

    // Remember the jar and forget the beans of the last one
    jarPath = jarName;
    // Cleared before the jar is opened, so after a failed open the bean count is 0 while jarPath
    // still names that jar.
    beanNames.removeAllElements();

    try (JarFile jar = new JarFile(jarName))
    {
      // A jar without a manifest simply holds no beans
      Manifest mf = jar.getManifest();
      if (mf == null)
        return true;

      // Collect the entries whose manifest section says "Java-Bean: True",
      // in the jar's own order
      Enumeration entries = jar.entries();
      while (entries.hasMoreElements())
      {
        name = ((JarEntry)entries.nextElement()).getName();
        // Only entries that have their own manifest section qualify. The value is compared
        // ignoring case, so "true" also counts.
        attr = mf.getAttributes(name);
        if (attr == null || !"True".equalsIgnoreCase(attr.getValue("Java-Bean")))
          continue;

        // Turn the entry's name into a class name: com/acme/Pet.class -> com.acme.Pet
        if (name.endsWith(".class"))
          name = name.substring(0, name.length() - 6);
        else if (name.endsWith(".ser"))
          name = name.substring(0, name.length() - 4);
        // Names ending in neither .class nor .ser keep their suffix. Slashes always become dots.
        beanNames.addElement(name.replace('/', '.'));
      }
    }
    catch (IOException e)
    {
      // Missing file or not a jar
      return false;
    }

    return true;
  }

  public int getBeanCount()
  {
    return beanNames.size();
  }

  public int getBeanIndex(String beanName)
  {
    // Returns -1 when absent. The match is exact and case-sensitive against the dotted name.
    return beanNames.indexOf(beanName);
  }

  public String getBeanName(int index)
  {
    if (index < 0 || index >= beanNames.size())
      return null;

    return (String)beanNames.elementAt(index);
  }

  public String getClassName(Class clsClass)
    throws NullPointerException
  {
    return clsClass.getName();
  }

  public String getJarPath()
  {
    return jarPath;
  }

  public int getMethodCount(Class clsClass)
    throws IntrospectionException, NullPointerException
  {
    int count, index;

		count = 0;
		MethodDescriptor mda[] =
			Introspector.getBeanInfo(clsClass).getMethodDescriptors();

		// Uses the same filter as getMethodInfo, so this count can size its arrays.
		for (index = 0; index < mda.length; index++)
		{
			if (!isAccessorMethod(getAccessorMethodInfo(mda[index])))
				count++;
		}

    return count;
  }

  public int getMethodInfo(Class clsClass, int maxCount,
      String[] names, String[] types, int[] index)
    throws IntrospectionException, NullPointerException
  {
    int count, iMeth;

		count = 0;
		MethodDescriptor mda[] =
			Introspector.getBeanInfo(clsClass).getMethodDescriptors();
      
		// index[] keeps each method's position in getMethodDescriptors() order. That position is
		// what getParameterCount and getParameterInfo take as methodIndex for the same class.
		for (iMeth = 0; iMeth < mda.length && count < maxCount; iMeth++)
		{
			if (!isAccessorMethod(getAccessorMethodInfo(mda[iMeth])))
			{
        names[count] = mda[iMeth].getMethod().getName().trim();
        types[count] = fixupTypeDesc(mda[iMeth].getMethod().getReturnType().toString());
        index[count] = iMeth;
				count++;
      }
		}

    // Return the number of non-accessor methods filled into the arrays
    return count;
  }

  public int getParameterCount(Class clsClass, int methodIndex)
    throws IntrospectionException, NullPointerException
  {
		MethodDescriptor mda[] =
			Introspector.getBeanInfo(clsClass).getMethodDescriptors();
			
		// An index past the end yields 0, the same as a method with no parameters. A negative
		// index throws.
		if (mda.length <= methodIndex)
			return 0;

		ParameterDescriptor pda[] = mda[methodIndex].getParameterDescriptors();
		if (pda != null)
			return pda.length;

		// If we didn't get back an array of parameter descriptors, fall
		// back to a "simpler" method of getting the parameter count.
    return mda[methodIndex].getMethod().getParameterTypes().length;
  }

  public int getParameterInfo(Class clsClass, int methodIndex, int max,
      String[] names, String[] types)
    throws IntrospectionException, NullPointerException
  {
		MethodDescriptor mda[] =
			Introspector.getBeanInfo(clsClass).getMethodDescriptors();

		if (mda.length <= methodIndex)
			return 0;

		ParameterDescriptor pda[] = mda[methodIndex].getParameterDescriptors();
		if (pda != null)
		{
			for (int index = 0; index < pda.length && index < max; index++)
			{
        names[index] = ""; // we can't get names like this (sadly)
        types[index] = fixupTypeDesc(pda[index].getName());
			}

			// Both paths return the full parameter count even when max cut the fill short, so a
			// caller can detect truncation.
			return pda.length;
		}

		// If we didn't get back an array of parameter descriptors, fall
		// back to a "simpler" method of getting the parameter info.
		Class cda[] = mda[methodIndex].getMethod().getParameterTypes();

		for (int index = 0; index < cda.length && index < max; index++)
		{
      names[index] = "";  // we can't get parameter names like this (sadly)
      types[index] = fixupTypeDesc(cda[index].toString()) ;
		}

		return cda.length;
  }

  public int getPropertyCount(Class clsClass)
    throws IntrospectionException, NullPointerException
  {
		return Introspector.getBeanInfo(clsClass).getPropertyDescriptors().length;
  }

  /**
   * Fills types, names and typemod for the first maxCount properties in descriptor order. Note
   * that types comes before names here, unlike in getMethodInfo. Each array needs at least
   * min(maxCount, property count) slots.
   */
  public int getPropertyInfo(Class clsClass, int maxCount,
      String[] types, String[] names, int[] typemod)
    throws IntrospectionException, NullPointerException
  {
    int count, iget, iset, i, iProp, iMeth, acType;

    count = 0;
		BeanInfo bi = Introspector.getBeanInfo(clsClass);

    // Get a list of all the methods in the bean
		MethodDescriptor mda[] = bi.getMethodDescriptors();

    // Get a list of the properties in the bean
		PropertyDescriptor pda[] = bi.getPropertyDescriptors();

    // Create vectors to collect the important information
    Vector  getNames  = new Vector();
    Vector  setNames  = new Vector();
    Vector  isNames   = new Vector();
    Vector  getTypes  = new Vector();
    Vector  setTypes  = new Vector();
    Vector  getIndexed = new Vector();
    Vector  setIndexed = new Vector();
    Vector  isIndexed = new Vector();

    // Loop through the method list and gather some data on the accessors
		for (iMeth = 0; iMeth < mda.length; iMeth++)
		{
      // Get the access method type (none, simple or indexed accessor)
			acType = getAccessorMethodInfo(mda[iMeth]);
			if (isAccessorMethod(acType))
			{
        String mname = mda[iMeth].getMethod().getName();

        // Determine if the method is a getter or setter
        if (mname.startsWith("get"))
        {
          // Remember the getter method's name and return type
          getNames.addElement(mname);
          getTypes.addElement(
            fixupTypeDesc(mda[iMeth].getMethod().getReturnType().toString()));

          // Remember whether the getter is indexed or non-indexed
          if (isAccessorIndexed(acType))
            getIndexed.addElement("1");
          else
            getIndexed.addElement("0");

        }
        else if (mname.startsWith("set"))
        {
          // Remember the setter method's name and value parameter type
          // (the last parameter; indexed setters take the index first)
          Class ptypes[] = mda[iMeth].getMethod().getParameterTypes();
          // An accessor setter always has one or two parameters, so ptypes is never empty here.
          setNames.addElement(mname);
          setTypes.addElement(
            fixupTypeDesc(ptypes[ptypes.length - 1].toString()));

          // Remember whether the setter is indexed or non-indexed
          if (isAccessorIndexed(acType))
            setIndexed.addElement("1");
          else
            setIndexed.addElement("0");

        }
        else if (mname.startsWith("is"))
        {
          // Remember the boolean's accessor method's name
          isNames.addElement(mname);

          // Remember whether the getter is indexed or non-indexed
          if (isAccessorIndexed(acType))
            isIndexed.addElement("1");
          else
            isIndexed.addElement("0");
        }
      }
    }

    // Loop through the list of properties and fill in the arrays
		// passed to us by the caller
    String lpn;
		// count always ends equal to the number of slots filled.
		for (iProp = 0; iProp < pda.length && iProp < maxCount; iProp++)
		{
			count++;
			names[iProp] = pda[iProp].getName().trim();
			typemod[iProp] = 0;
      // The accessor names are matched against this capitalised form, so "name" is looked up as
      // "getName", "setName" and "isName".
      lpn = translatePropertyCase(names[iProp]);

      // A property with no type gets "boolean" first, then the matching getter's return type, then
      // the setter's value type. The setter is checked last, so its type wins when both exist.
      if (pda[iProp].getPropertyType() == null)
      {
        types[iProp] = "boolean";

        for (i = 0; i < getNames.size(); i++)
        {
          if (getNames.elementAt(i).equals("get" + lpn))
          {
            types[iProp] = (String)getTypes.elementAt(i);
            break;
          }
        }

        for (i = 0; i < setNames.size(); i++)
        {
          if (setNames.elementAt(i).equals("set" + lpn))
          {
            types[iProp] = (String)setTypes.elementAt(i);
            break;
          }
        }
      }
      else
      {
			  types[iProp] = pda[iProp].getPropertyType().toString().trim();
        types[iProp] = fixupTypeDesc(types[iProp]);
      }

      // Determine if this is a get-only, set-only, is-only or get/set
      // property. Indexed accessors set their own flag bits.
      for (iget = 0; iget < getNames.size(); iget++)
      {
        if (getNames.elementAt(iget).equals("get" + lpn))
        {
          // We have a getter - indexed?
          if (getIndexed.elementAt(iget).equals("1"))
            typemod[iProp] |= 8;
          else
            typemod[iProp] |= 1;

          break;
        }
      }

      for (iset = 0; iset < setNames.size(); iset++)
      {
        if (setNames.elementAt(iset).equals("set" + lpn))
        {
          // We have a setter - indexed?
          if (setIndexed.elementAt(iset).equals("1"))
            typemod[iProp] |= 0x10;
          else
            typemod[iProp] |= 2;

          break;
        }
      }

      for (i = 0; i < isNames.size(); i++)
      {
        if (isNames.elementAt(i).equals("is" + lpn))
        {
          // We have an 'is' accessor - indexed?
          if (isIndexed.elementAt(i).equals("1"))
            typemod[iProp] |= 0x20;
          else
            typemod[iProp] |= 4;

          break;
        }
      }

		}

		return count;
  }

  /**
   * The success flag of enumJavaBeans is dropped here. After a failure getBeanCount() reports 0.
   */
  public void setJarPath(String jarName)
  {
    enumJavaBeans(jarName);
  }

  /**
   * "class java.lang.String" becomes "java.lang.String", and "int" is unchanged. "interface
   * java.util.List" keeps its prefix.
   */
  protected String fixupTypeDesc(String v_typeDesc)
  {
    // Strip off the "class " if it exists in the type description
    String tmp = v_typeDesc.trim();
    if (tmp.startsWith("class "))
      tmp = tmp.substring(6, tmp.length());

    // If there is no type information, use "void"
		if (tmp.length() == 0)
			tmp = "void";

    return tmp;
  }

  /**
   * Classifies by name prefix, then by parameter shape. The return codes are reused: TYP_GET means
   * a simple accessor, TYP_SET an indexed one (leading int), and TYP_NONE not an accessor. TYP_IS
   * is never returned. For example, setName(String) gives TYP_GET and getItem(int) gives TYP_SET.
   */
  protected int getAccessorMethodInfo(MethodDescriptor mda)
  {
    int atype;

    // Validate assumptions about the name of the get and/or set accessors
    String mname = mda.getMethod().getName();
		if (mname.startsWith("set"))
			atype = TYP_SET;
		else if (mname.startsWith("get"))
			atype = TYP_GET;
    else if (mname.startsWith("is"))
      atype = TYP_IS;
		else
			atype = TYP_NONE;
			
		if (atype == TYP_NONE)
			return TYP_NONE;

		// Validate assumptions about the parameters to the get and/or set
		// accessors.
		ParameterDescriptor pda[] = mda.getParameterDescriptors();
		if (pda != null)
		{
			switch (atype)
			{
				case TYP_GET:
				{
					if (pda.length == 0)
						return TYP_GET;
					if (pda.length == 1)
					{
						// For getters, this has to be an integer
						if (pda[0].getName().equals("int"))
							return TYP_SET;  // If we have an int, then we're indexed
						else
							return TYP_NONE;
					}
					else
						return TYP_NONE; // If we have >1 parameter, then this can't be an accessor
				}

				case TYP_SET:
				{
					if (pda.length == 1)
						return TYP_GET;
					else if (pda.length == 2)
					{
						// If there are 2 parameters, the first one must be an int
						if (pda[0].getName().equals("int"))
							return TYP_SET;  // If we have an int, then we're indexed
						else
							return TYP_NONE;
					}
					else
						return TYP_NONE; // Any other parameter count can't be an accessor
				}

				case TYP_IS:
				{
					if (pda.length == 1)
					{
						// If there is 1 parameter, the parameter must be an int
						if (pda[0].getName().equals("int"))
							return TYP_SET;  // If we have an int, then we're indexed
						else
							return TYP_NONE;
					}
					else if (pda.length == 0)
						return TYP_GET;
					else
						return TYP_NONE; // If we have >1 parameter, then this can't be an accessor
				}
			}
		}

		// If we didn't get back an array of parameter descriptors, fall
		// back to a "simpler" method of determining the accessor type.
		Class	cda[] = mda.getMethod().getParameterTypes();
		// Reached only when no parameter descriptors came back. The same shape rules are applied
		// to the reflected types, where the primitive int prints as "int".
		if (cda != null)
		{
			switch (atype)
			{
				case TYP_GET:
				{
					if (cda.length == 0)
						return TYP_GET;
					else if (cda.length == 1)
					{
						// For getters, this has to be an integer
						if (cda[0].toString().equals("int"))
							return TYP_SET;  // If we have an int, then we're indexed
						else
							return TYP_NONE;
					}
					else
						return TYP_NONE; // If we have >1 parameter, then this can't be an accessor
				}

				case TYP_SET:
				{
					if (cda.length == 1)
						return TYP_GET;
					else if (cda.length == 2)
					{
						// If there are 2 parameters, the first one must be an int
						if (cda[0].toString().equals("int"))
							return TYP_SET;  // If we have an int, then we're indexed
						else
							return TYP_NONE;
					}
					else
						return TYP_NONE; // Any other parameter count can't be an accessor
				}

				case TYP_IS:
				{
					if (cda.length == 1)
					{
						// If there is 1 parameter, the parameter must be an int
						if (cda[0].toString().equals("int"))
							return TYP_SET;  // If we have an int, then we're indexed
						else
							return TYP_NONE;
					}
					else if (cda.length == 0)
						return TYP_GET;
					else
						return TYP_NONE; // If we have >1 parameter, then this can't be an accessor

				}
			}
		}

		return TYP_NONE;
  }

  protected boolean isAccessorIndexed(int acType)
  {
    // getAccessorMethodInfo reports indexed accessors as TYP_SET
    return (acType == TYP_SET);
  }

  /**
   * Because TYP_IS is never produced, every classified get, set or is accessor counts here.
   */
  protected boolean isAccessorMethod(int acType)
  {
    return ((acType == TYP_GET)||(acType == TYP_SET));
  }

  protected String translatePropertyCase(String v_propName)
  {
    // Convert the first letter in the property name to uppercase so it
    // matches the accessor method names. Only if the second character
    // in the name is NOT uppercase will this translation take place.

    if (v_propName.length() == 0)
      return "";

    // A name whose second letter is upper case is left as is, so "URL" matches "getURL". A single
    // letter is capitalised, so "x" becomes "X".
    if (v_propName.length() == 1 || !Character.isUpperCase(v_propName.charAt(1)))
    {
      String tmp = v_propName.substring(0,1).toUpperCase();
      tmp += v_propName.substring(1);
      return tmp;
    }
    else
      return v_propName;
  }
}

// <eof> BeanHandler.java
