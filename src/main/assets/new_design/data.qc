{"bgType":1,"bgWidth":1000,"bgHeight":800,"bgColor":-1}
