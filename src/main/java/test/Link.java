/*
 * Creates a symbolic link from the command line. main checks that two arguments were given, then
 * doCreateLink turns them into paths, creates any missing parent directories of the link, and asks
 * the file system to make the link point at the target. Errors are printed with their stack trace
 * rather than ending the program with a failure status.
 */
package test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nonnull;

/**
 * Create a symbolic link.
 * 
 */
public class Link
{
    public static void main(String[] args)
    {
        boolean goodSyntax = true;
        // Arguments beyond the second are ignored; fewer than two prints the syntax and exits with
        // status 1.
        if (args.length < 2)
        {
            goodSyntax = false;
        }
        
        if (!goodSyntax)
        {
            printSyntax();
            System.exit(1);
        }

        Link obj = new Link();
        try
        {
            obj.doCreateLink(args);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace(System.out);
        }
    }

    public static void printSyntax()
    {
        System.out.println("test.Link src-file link-name");
    }
    
    /**
     * Create a link.
     * 
     * @param args target path and link path
     * @throws Throwable
     */
    private void doCreateLink(String[] args) throws Throwable
    {
        String target = args[0];
        String link = args[1];
    
        System.out.println("target: " + target);
        System.out.println("link: " + link);
        
        Path linkPath = Paths.get(link);
        Path targetPath = Paths.get(target);
        
        // createSymbolicLink fails when the link's directory is missing, so parents are made
        // first; the target itself is not checked.
        createParentDirsIfNotExist(linkPath);
        Path pathObject = Files.createSymbolicLink(linkPath, targetPath);
        
        System.out.println("Link Created: " + pathObject.toString());
    }
    
    private static void createParentDirsIfNotExist(@Nonnull Path filePath) throws IOException {
        Path parent = filePath.getParent();
        // A bare name such as "x" has no parent, so nothing is created.
        if (parent != null && Files.notExists(parent)) {
            Files.createDirectories(parent);
        }
    }    
    
}
