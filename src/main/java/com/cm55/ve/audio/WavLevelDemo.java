package com.cm55.ve.audio;

import java.io.File;

public class WavLevelDemo
{
 
	
	public static void main(String args[])
	{
		// Open the wav file
		File file = new File("c:\\users\\admin\\desktop\\audio.wav");
		try
		{
			WavReader wavFile = WavReader.open(file);
			
			long sampleRate = wavFile.getSampleRate();
			wavFile.getNumFrames();
			int numChannels = wavFile.getNumChannels();
			
			System.out.println("" + sampleRate);
			
			wavFile.printInfo();
			
			// Room for 100 frames. Channels are interleaved, so each read fills framesRead *
			// numChannels values.
			double[] buffer = new double[100 * numChannels];

			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE; 
			int framesRead;

			// Stops on the first read that returns 0 frames.
			do
			{
				// Read frames into buffer
				framesRead = wavFile.readFrames(buffer, 100);

				// Loop through frames and look for minimum and maximum value
				for (int s=0 ; s<framesRead * numChannels ; s++)
				{
					if (buffer[s] > max) max = buffer[s];
					if (buffer[s] < min) min = buffer[s];
				}
			} while (framesRead != 0);

			// Close the wavFile
			wavFile.close();

			// Output the minimum and maximum value
			System.out.printf("Min: %f, Max: %f\n", min, max);
		}
		catch (Exception e)
		{
			System.err.println(e);
		}
	}
}
