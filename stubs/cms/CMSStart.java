package cms;

/**
 * Stand-in for the application that the launcher ims.cal.Start starts: it prints each argument it
 * received on a line of its own.
 */
public class CMSStart
{
	public static void main(String[] args)
	{
		for(int i=0;i<args.length;i++)
			System.out.println(args[i]);
	}
}
