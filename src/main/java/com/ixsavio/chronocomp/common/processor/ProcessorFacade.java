package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.ent.EntException;

/**
 * Utility class to load or get instance of a ProcessorFactory implementation.
 * The default implementation is ProcessorFactoryImpl.
 * <p/>
 * ProcessorFactory is used to get all processor's objects used to get signal from
 * microphone/live, from wave file, pre-process signal data to generate beat pulse,
 * calculate beats per hour.
 */
public class ProcessorFacade {

    /**
     * Processor factory instance.
     */
    private static ProcessorFactory processorFactory;

    /**
     * Default implementation class name to get an implementation ProcessorFactory instance.
     */
    public static final String PROCESSOR_FACTORY_CLASS_NAME = ProcessorFactory.class.getPackage().getName() + ".impl." + ProcessorFactory.class.getSimpleName() + "Impl";

    /**
     * Initialize the processor factory by loading the default implementation with the given class loader.
     *
     * @param classLoader class loader
     * @throws EntException if Throwable occurs
     */
    public static void init(final ClassLoader classLoader) throws EntException {
        try {
            // Loads through the given loader, so the implementation may come from a loader other
            // than this class's own. Any factory set earlier is replaced.
            processorFactory = (ProcessorFactory) classLoader.loadClass(PROCESSOR_FACTORY_CLASS_NAME).newInstance();
        } catch (Throwable throwable) {
            // Any Throwable, including linkage errors, is wrapped as an install error with its
            // cause.
            throw new EntException(EntException.ERROR.INSTALL_ERROR, throwable);
        }
    }


    /**
     * Set the processor factory instance.
     *
     * @param aProcessorFactory processor factory
     */
    public static void setProcessorFactory(final ProcessorFactory aProcessorFactory) {
        // Replaces any loaded factory; passing null makes the next getProcessorFactory call load
        // the default again.
        processorFactory = aProcessorFactory;
    }

    /**
     * Get the processor factory instance.
     *
     * @return processor factory
     */
    public static ProcessorFactory getProcessorFactory() throws EntException {
        // Without init or setProcessorFactory, the first call loads the default class through this
        // class's own loader.
        if (processorFactory == null) {
            // try to get default implementation
            try {
                processorFactory = (ProcessorFactory) Class.forName(PROCESSOR_FACTORY_CLASS_NAME).newInstance();
            } catch (Throwable throwable) {
                throw new EntException(EntException.ERROR.INSTALL_ERROR);
            }
        }

        return processorFactory;

    }

    /**
     * Same lazy load as getProcessorFactory, but the failure is swallowed; after a false result
     * the next call tries again.
     */
    public static boolean isPocessorInstalled() {
        if (processorFactory == null) {
            // try to get default implementation
            try {
                processorFactory = (ProcessorFactory) Class.forName(PROCESSOR_FACTORY_CLASS_NAME).newInstance();
            } catch (Throwable throwable) {
                // nothing
            }
        }

        return processorFactory != null;
    }

    native ProcessorFactory getProcessorFactory_() throws Throwable;
}
